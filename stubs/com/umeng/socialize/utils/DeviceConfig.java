// Stand-in for Umeng share com.umeng.socialize.utils.DeviceConfig: the application context the SDK
// keeps. Set by the Application at start-up, or by the first UMShareAPI.get.
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {

    public static Context context;
}
