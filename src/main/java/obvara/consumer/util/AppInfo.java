/*
 * Reads the versionName of the app's own package through the application instance, returning an
 * empty text rather than null on every failure path.
 */
package obvara.consumer.util;

import android.content.pm.PackageManager;

import obvara.consumer.ObvaraApplication;

/**
 * The installed app's own data, for the "version" header of the signed requests.
 */
public class AppInfo {

    /** versionName of the installed package; "" when it cannot be read. */
    public static String getVersionName() {
        ObvaraApplication application = ObvaraApplication.getInstance();
        // A null instance gives the empty text instead of a NullPointerException.
        if (application == null) {
            return "";
        }
        try {
            String name = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
