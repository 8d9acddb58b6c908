/*
 * Bridges MissionParameters to HttpClient.start. Unlike MissionController, it always passes true
 * for both flags.
 */
package com.belvonor.network.mission;

import android.content.Context;

import com.belvonor.app.stack.HttpClient;

/**
 * Sends {@link MissionParameters} through the app's {@link HttpClient}, with the pay session's
 * cookies like every HttpClient request.
 */
public class MissionSender {

    public static void send(Context context, MissionParameters parameters, MissionCallback callback) {
        // Both flags are fixed true, whatever the parameters object holds.
        HttpClient.start(context, parameters, true, true, callback);
    }

}
