/*
 * Pairs a unit of background work with an optional listener. MissionController reads the listener
 * at start and at finish, not when the mission is submitted.
 */
package com.belvonor.controller.mission;

/**
 * Work that {@link MissionController#startControllableMission} runs on a background thread, so
 * {@link #doing()} may make blocking requests through {@link MissionController#request(Request)}.
 * The listener hears onStart before and onFinish after it on the main thread.
 */
public abstract class ControllableMission {

    private ControllableListener controllableListener;

    public void setControllableListener(ControllableListener controllableListener) {
        this.controllableListener = controllableListener;
    }

    /**
     * Package-private, so only MissionController reads it. A listener set before the work ends is
     * still told onFinish.
     */
    ControllableListener getControllableListener() {
        return controllableListener;
    }

    protected abstract void doing();

}
