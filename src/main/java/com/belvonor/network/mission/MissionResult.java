/*
 * Success message carrying a status, a message text and the response body as a string.
 */
package com.belvonor.network.mission;

import com.belvonor.app.stack.RequestMessage;

/**
 * Success message of the network missions, carrying the response text.
 */
public class MissionResult extends RequestMessage {

    public MissionResult(int progressStatus, String message, String result) {
        super(progressStatus, message, result);
    }

}
