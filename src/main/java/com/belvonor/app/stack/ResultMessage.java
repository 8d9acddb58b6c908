/*
 * MissionMessage that also carries a typed result; toString prints only the result, not the status
 * or the text.
 */
package com.belvonor.app.stack;

public class ResultMessage<T> extends MissionMessage {

    private T result;

    public ResultMessage(int i, String message, T result) {
        super(i,message);
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ControllableMessage{" +
                "result=" + result +
                '}';
    }
}
