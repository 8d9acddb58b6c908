/*
 * Runs execute and then marks the task finished; subclasses can check isFinished to stop early
 * once finish has been called.
 */
package com.belvonor.app.stack;

public abstract class CancellableRunnable implements Runnable {

    private boolean finished = false;

    @Override
    public void run() {
        execute();
        finish();
    }

    /**
     * 终止当前任务
     */
    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public abstract void execute();
}
