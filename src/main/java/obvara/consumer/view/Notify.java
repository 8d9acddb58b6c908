/*
 * show may be called on any thread, but the toast is made, cancelled and shown only on the main
 * thread. That is the only thread touching the static toast field, so it needs no lock.
 */
package obvara.consumer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short messages to the user as a toast, callable from anywhere without a Context: it uses the
 * application context that ObvaraApplication passes to init. A new message replaces the one still
 * showing. Calls from a background thread are posted to the main thread; empty messages are
 * ignored.
 */
public class Notify {

    private static Context appContext;
    private static Handler mainHandler;
    private static Toast toast;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(final String message) {
        // Before init, appContext is null and show silently does nothing.
        if (appContext == null || TextUtils.isEmpty(message)) {
            return;
        }
        // A background thread gets a different looper, or null, so its message goes through
        // mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(message);
                }
            });
        }
    }

    private static void showNow(String message) {
        // Cancelling the previous toast keeps quick messages from queuing behind one another.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
