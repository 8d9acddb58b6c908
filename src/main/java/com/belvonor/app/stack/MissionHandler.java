/*
 * Turns the Mission callbacks into three hooks. Start shows loading, success passes the result to
 * handleResult, and finish hides loading. Cache and fail callbacks do nothing.
 */
package com.belvonor.app.stack;

import obvara.consumer.util.ResponseCache;

public abstract class MissionHandler<T> extends Mission {

    @Override
    protected void onMissionStart() {
        ResponseCache.log("Request", "onMissionStart");
        startLoading();
    }

    @Override
    protected void onMissionCache(MissionMessage message) {

    }

    @Override
    protected void onMissionSuccess(MissionMessage message) {
        ResultMessage resultMessage = (ResultMessage) message;
        ResponseCache.log("Request", "onMissionSuccess " + resultMessage);
        // The message must be a ResultMessage whose result is of type T, otherwise the cast fails
        // here.
        handleResult((T) resultMessage.getResult());
    }

    @Override
    protected void onMissionFail(MissionMessage message) {

    }

    @Override
    protected void onMissionFinish() {
        ResponseCache.log("Request", "onMissionFinish");
        stopLoading();
    }

    protected abstract void startLoading();

    protected abstract void handleResult(T result);

    protected abstract void stopLoading();

}
