/*
 * Re-exposes the stack's success message, with status, message and result text, under this
 * package.
 */
package com.belvonor.controller.mission;

/**
 * Success message of {@link MissionController}, carrying the response text.
 */
public class RequestMessage extends com.belvonor.app.stack.RequestMessage {

    public RequestMessage(int progressStatus, String message, String result) {
        super(progressStatus, message, result);
    }

}
