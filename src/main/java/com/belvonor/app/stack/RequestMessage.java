/*
 * Adds a string result to a MissionMessage; toString prints the status, message and result
 * together.
 */
package com.belvonor.app.stack;

public class RequestMessage extends MissionMessage {

    String result = "";

    public RequestMessage(int progressStatus, String message, String result) {
        super(progressStatus, message);
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "RequestMessage [progressStatus=" + progressStatus + ", message=" + message + ", result=" + result
                + "]";
    }
}
