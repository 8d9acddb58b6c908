/*
 * Carries a progress status code and a text label from a task to its handler; MissionTask sends 0,
 * 3 and 4.
 */
package com.belvonor.app.stack;

public class MissionMessage {

    /**
     * The default of 2 is always replaced, because the only constructor assigns both fields.
     */
    int progressStatus = 2;
    String message = "";

    public MissionMessage(int progressStatus,String message) {
        this.message = message;
        this.progressStatus = progressStatus;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MissionMessage [progressStatus=" + progressStatus + ", message=" + message + "]";
    }
}
