/*
 * Re-exposes the stack's message under this package so listeners here need not import the stack
 * types.
 */
package com.belvonor.controller.mission;

/**
 * Progress or failure message of {@link MissionController}; the message text of a failure says
 * why.
 */
public class MissionMessage extends com.belvonor.app.stack.MissionMessage {

    public MissionMessage(int progressStatus, String message) {
        super(progressStatus, message);
    }

}
