// Stand-in for JPush cn.jpush.android.api.JPushInterface. There is no push server: init and the
// alias are only kept, and a tag/alias request is answered on the main thread with code 0, or with
// the code that the system property "jpush.alias.result" gives (e.g. 6002 for a time-out).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;

    /**
     * Nothing to start without a push server.
     */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final int code;
        if (alias == null) {
            code = 6001;
        } else {
            code = Integer.getInteger("jpush.alias.result", 0);
        }
        if (code == 0) {
            synchronized (JPushInterface.class) {
                JPushInterface.alias = alias;
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, alias, null);
                }
            });
        }
    }

    /**
     * The alias last set successfully, or null.
     */
    public static synchronized String getAlias() {
        return alias;
    }
}
