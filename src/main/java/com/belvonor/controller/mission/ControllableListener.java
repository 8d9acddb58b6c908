/*
 * Receives no-op start and finish hooks; subclasses override only what they need.
 */
package com.belvonor.controller.mission;

/**
 * Told on the main thread when a {@link ControllableMission} starts and when its work is done.
 */
public abstract class ControllableListener {

    protected void onStart() {

    }

    protected void onFinish() {

    }

}
