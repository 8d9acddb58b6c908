/*
 * Shows a toast naming the permission group, then asks EasyPermissions for the permissions,
 * starting from either a fragment or an activity.
 */
package com.belvonor.app.tool;

import android.app.Activity;
import android.support.v4.app.Fragment;

import pub.devrel.easypermissions.EasyPermissions;
import obvara.consumer.view.Notify;

public class PermissionRequester {

    /**
     * 请求权限
     *
     * @param fragment
     * @param permissionGroupName
     * @param rationale
     * @param permissions
     */
    public static void requestPermissions(Fragment fragment, String permissionGroupName, String rationale, String... permissions) {
        Notify.show("请开启“" + permissionGroupName + "”权限");
        // Both overloads use request code 0, so result handlers cannot tell these requests apart
        // by code; rationale is the text EasyPermissions shows when the user has declined before.
        EasyPermissions.requestPermissions(fragment, rationale, 0, permissions);
    }


    /**
     * 请求权限
     *
     * @param activity
     * @param permissionGroupName
     * @param rationale
     * @param permissions
     */
    public static void requestPermissions(Activity activity, String permissionGroupName, String rationale, String... permissions) {
        Notify.show("请开启“" + permissionGroupName + "”权限");
        EasyPermissions.requestPermissions(activity, rationale, 0, permissions);
    }
}
