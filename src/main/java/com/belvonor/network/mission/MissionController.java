/*
 * Bridges a Mission to HttpClient.start. Both boolean flags take the mission's useCookie value.
 */
package com.belvonor.network.mission;

import android.content.Context;

import com.belvonor.app.stack.HttpClient;

/**
 * Sends a {@link Mission} through the app's {@link HttpClient}; cookies only when the mission asks
 * for them.
 */
public class MissionController {

    public static void request(Context context, Mission mission, MissionHandler handler) {
        // With useCookie unset, both flags are false.
        HttpClient.start(context, mission, mission.isUseCookie(), mission.isUseCookie(), handler);
    }

}
