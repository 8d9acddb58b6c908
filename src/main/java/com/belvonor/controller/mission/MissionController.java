/*
 * Forwards requests and missions to HttpClient, passing each Request's own cookie flags.
 * startRequestMission and startControllableMission are asynchronous and tied to a Context, while
 * request blocks the calling thread. Controllable missions are wrapped in a MissionTask whose
 * handler maps the loading start and stop onto the mission's listener.
 */
package com.belvonor.controller.mission;

import android.content.Context;

import com.belvonor.app.stack.HttpClient;
import com.belvonor.app.stack.MissionHandler;
import com.belvonor.app.stack.MissionTask;

/**
 * Runs {@link Request}s and {@link ControllableMission}s through the app's {@link HttpClient}, so
 * they share its server setting, cookies, threads and cancelling by Context.
 */
public class MissionController {

    /**
     * Sends the request on a background thread and reports to the listener on the main thread.
     */
    public static void startRequestMission(Context context, Request request, RequestListener listener) {
        HttpClient.start(context, request, request.isUseCookie(), request.isSaveCookie(), listener);
    }

    /**
     * Sends the request on the calling thread, which must not be the main thread.
     *
     * @return the response text, or "" when the request failed
     */
    public static String request(Request request) {
        return HttpClient.request(request, request.isUseCookie(), request.isSaveCookie());
    }

    /**
     * Runs the mission's work on a background thread, telling its listener on the main thread
     * before and after.
     */
    public static void startControllableMission(Context context, final ControllableMission mission) {
        // The work returns nothing, so the task is typed Void and compute always returns null.
        MissionTask<Void> task = new MissionTask<Void>() {
            @Override
            protected Void compute() {
                try {
                    mission.doing();
                } catch (RuntimeException e) {
                    // the listener still hears onFinish, so a loading view does not stay up
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.setHandler(new MissionHandler<Void>() {
            @Override
            protected void startLoading() {
                // The listener is looked up at each callback rather than captured here, so one set
                // or replaced after submission is the one told.
                ControllableListener listener = mission.getControllableListener();
                if (listener != null) {
                    listener.onStart();
                }
            }

            // Empty, because a Void mission has no result to deliver.
            @Override
            protected void handleResult(Void result) {

            }

            @Override
            protected void stopLoading() {
                ControllableListener listener = mission.getControllableListener();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        // Handing the Context to HttpClient lets its cancelling by Context apply to this mission
        // too.
        HttpClient.execute(context, task);
    }

}
