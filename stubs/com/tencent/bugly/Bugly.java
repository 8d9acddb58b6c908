// Stand-in for Tencent Bugly com.tencent.bugly.Bugly: init only keeps the application context, for
// the upgrade check's messages. No crash reporting and no network.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static Context applicationContext;

    /**
     * The appId and isDebug arguments are ignored here; real Bugly uses them to start its
     * services.
     */
    public static void init(Context context, String appId, boolean isDebug) {
        applicationContext = context.getApplicationContext();
    }
}
