/*
 * Failure message that keeps only a status and a text.
 */
package com.belvonor.network.mission;

import com.belvonor.app.stack.MissionMessage;

/**
 * Failure message of {@link MissionSender}; its message text says why.
 */
public class MissionError extends MissionMessage {

    public MissionError(int progressStatus, String message) {
        super(progressStatus, message);
    }

}
