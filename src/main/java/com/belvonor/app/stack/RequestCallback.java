/*
 * Adapts the generic Mission life-cycle hooks to request-shaped callbacks. Each onMission override
 * forwards to a simpler hook, and cached and fresh results are cast to RequestMessage, so a
 * subclass must implement only onSuccess; onStart, onFail and onFinish are optional no-ops.
 */
package com.belvonor.app.stack;

/**
 * Callback of {@link HttpClient}: start, then success (the response text) or fail, then finish,
 * all on the main thread. A response served from the cache after a failed request arrives as a
 * success.
 */
public abstract class RequestCallback extends Mission {

    @Override
    protected void onMissionStart() {
        onStart();
    }

    @Override
    protected void onMissionCache(MissionMessage message) {
        // Cached and fresh results both go to onSuccess, so a subclass cannot tell them apart; the
        // cast assumes a cached message is always a RequestMessage.
        onSuccess((RequestMessage) message);
    }

    @Override
    protected void onMissionSuccess(MissionMessage message) {
        onSuccess((RequestMessage) message);
    }

    @Override
    protected void onMissionFail(MissionMessage message) {
        onFail(message);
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
