package com.belvonor.app.stack;

import android.os.Handler;
import android.os.Looper;

import obvara.consumer.util.ResponseCache;

/**
 * Receives the progress messages of a request or task and hands each one to its hook on the main
 * thread, whatever thread sent it. Status codes: 0 start, 1 cache, 2 fail, 3 success, 4 finish.
 */
public abstract class Mission {

    public static final int PROGRESS_START = 0;
    public static final int PROGRESS_CACHE = 1;
    public static final int PROGRESS_FAIL = 2;
    public static final int PROGRESS_SUCCESS = 3;
    public static final int PROGRESS_FINISH = 4;

    /**
     * Posts the message to the main thread, where the hook for its status runs.
     */
    public void sendMessage(final MissionMessage message) {
        post(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Calls the hook for the message's status on the current thread.
     */
    void dispatch(MissionMessage message) {
        switch (message.getProgressStatus()) {
            case PROGRESS_START:
                onMissionStart();
                break;
            case PROGRESS_CACHE:
                onMissionCache(message);
                break;
            case PROGRESS_FAIL:
                onMissionFail(message);
                break;
            case PROGRESS_SUCCESS:
                onMissionSuccess(message);
                break;
            case PROGRESS_FINISH:
                onMissionFinish();
                break;
            default:
                ResponseCache.log("Request", "unknown progress " + message);
                break;
        }
    }

    protected void onMissionStart() {

    }

    protected void onMissionCache(MissionMessage message) {

    }

    protected void onMissionSuccess(MissionMessage message) {

    }

    protected void onMissionFail(MissionMessage message) {

    }

    protected void onMissionFinish() {

    }

}
