// Stand-in for Umeng share com.umeng.socialize.UMShareAPI. No platform client is started here, so
// no activity result belongs to it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.DeviceConfig;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (DeviceConfig.context == null && context != null) {
            DeviceConfig.context = context.getApplicationContext();
        }
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Empty body; the Umeng API passes the result to the platform's share handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
