/*
 * Adapts the stack's Mission callbacks to this package's listener. A cached result and a fresh one
 * both arrive at onSuccess, and failures at onFail, each rewrapped in this package's message
 * types. Only onSuccess must be written.
 */
package com.belvonor.controller.mission;

import com.belvonor.app.stack.Mission;

/**
 * Callback of {@link MissionController#startRequestMission}: start, then success or fail, then
 * finish, all on the main thread.
 */
public abstract class RequestListener extends Mission {

    @Override
    protected void onMissionStart() {
        onStart();
    }

    @Override
    protected void onMissionCache(com.belvonor.app.stack.MissionMessage message) {
        // A cached response is treated exactly as a fresh success, so onSuccess cannot tell the
        // two apart.
        onMissionSuccess(message);
    }

    @Override
    protected void onMissionSuccess(com.belvonor.app.stack.MissionMessage message) {
        // The success message is cast, so it must be the stack's RequestMessage; another type
        // would throw ClassCastException here.
        com.belvonor.app.stack.RequestMessage requestMessage = (com.belvonor.app.stack.RequestMessage) message;
        onSuccess(new RequestMessage(requestMessage.getProgressStatus(), requestMessage.getMessage(),
                requestMessage.getResult()));
    }

    @Override
    protected void onMissionFail(com.belvonor.app.stack.MissionMessage message) {
        onFail(new MissionMessage(message.getProgressStatus(), message.getMessage()));
    }

    @Override
    protected void onMissionFinish() {
        onFinish();
    }

    protected void onStart() {

    }

    protected abstract void onSuccess(RequestMessage requestMessage);

    protected void onFail(MissionMessage missionMessage) {

    }

    protected void onFinish() {

    }

}
