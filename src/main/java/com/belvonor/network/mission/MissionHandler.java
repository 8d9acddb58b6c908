/*
 * Same adapter as MissionCallback, used by MissionController, except that a failure reaches onFail
 * as the original MissionMessage, not a MissionError. Cached messages also count as successes.
 * Only onSuccess is abstract.
 */
package com.belvonor.network.mission;

import com.belvonor.app.stack.MissionMessage;
import com.belvonor.app.stack.RequestMessage;

/**
 * Callback of {@link MissionController}: start, then success or fail, then finish, all on the main
 * thread.
 */
public abstract class MissionHandler extends com.belvonor.app.stack.Mission {

    @Override
    protected void onMissionStart() {
        onStart();
    }

    @Override
    protected void onMissionCache(MissionMessage message) {
        onMissionSuccess(message);
    }

    @Override
    protected void onMissionSuccess(MissionMessage message) {
        RequestMessage requestMessage = (RequestMessage) message;
        // Success and cached messages must be RequestMessage, or the cast throws
        // ClassCastException.
        onSuccess(new MissionResult(requestMessage.getProgressStatus(), requestMessage.getMessage(),
                requestMessage.getResult()));
    }

    @Override
    protected void onMissionFail(MissionMessage message) {
        // Passed on unchanged, so subclasses see whatever message type the stack produced.
        onFail(message);
    }

    @Override
    protected void onMissionFinish() {
        onFinish();
    }

    protected void onStart() {

    }

    protected abstract void onSuccess(MissionResult missionResult);

    protected void onFail(MissionMessage missionMessage) {

    }

    protected void onFinish() {

    }

}
