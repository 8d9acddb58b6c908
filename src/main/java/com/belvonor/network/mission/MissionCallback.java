/*
 * Adapts the app's Mission callbacks to a smaller start/success/fail/finish set for MissionSender.
 * A cached message goes the same way as a fresh success. A success message is repacked as a
 * MissionResult, and a failure as a MissionError with the same status and text. Only onSuccess
 * must be implemented.
 */
package com.belvonor.network.mission;

import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestMessage;

/**
 * Callback of {@link MissionSender}: start, then success or fail, then finish, all on the main
 * thread. A cached response given after a failed request arrives as a success.
 */
public abstract class MissionCallback extends com.belvonor.app.stack.Mission {

    @Override
    protected void onMissionStart() {
        onStart();
    }

    @Override
    protected void onMissionCache(MissionMessage message) {
        // A cached response is indistinguishable from a fresh one for subclasses.
        onMissionSuccess(message);
    }

    @Override
    protected void onMissionSuccess(MissionMessage message) {
        // The cast requires success and cache messages to be RequestMessage instances; any other
        // type throws ClassCastException here.
        RequestMessage requestMessage = (RequestMessage) message;
        onSuccess(new MissionResult(requestMessage.getProgressStatus(), requestMessage.getMessage(),
                requestMessage.getResult()));
    }

    @Override
    protected void onMissionFail(MissionMessage message) {
        // Only status and text carry over, since MissionError has no result.
        onFail(new MissionError(message.getProgressStatus(), message.getMessage()));
    }

    @Override
    protected void onMissionFinish() {
        onFinish();
    }

    protected void onStart() {

    }

    protected abstract void onSuccess(MissionResult missionResult);

    protected void onFail(MissionError missionError) {

    }

    protected void onFinish() {

    }

}
