// Stand-in for Baidu map SDK com.baidu.mapapi.SDKInitializer: there is no map engine or key check
// to set up, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
