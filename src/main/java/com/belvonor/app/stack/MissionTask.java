/*
 * Runs compute and reports start, success with the result, and finish to the handler, skipping
 * later messages once finish has been called.
 */
package com.belvonor.app.stack;

public abstract class MissionTask<T> extends CancellableRunnable {

    private MissionHandler<T> handler;

    /**
     * Must be set before run, because execute calls the handler directly.
     */
    public void setHandler(MissionHandler<T> handler) {
        this.handler = handler;
    }

    @Override
    public void execute() {
        if (!isFinished()) {
            handler.sendMessage(new MissionMessage(0,"PROGRESS_START"));
            // Compute runs to its end even if finish is called meanwhile; only the messages after
            // it are dropped.
            T result = compute();
            if (!isFinished()) {
                handler.sendMessage(new ResultMessage<T>(3,"PROGRESS_SUCCESS", result));
                if (!isFinished()) {
                    handler.sendMessage(new MissionMessage(4,"PROGRESS_FINISH"));
                }
            }
        }
    }

    protected abstract T compute();

}
