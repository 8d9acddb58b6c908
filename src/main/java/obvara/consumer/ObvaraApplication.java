/*
 * Runs once per process before any activity: it stores itself as the static instance, hands the
 * application context to helpers that are later used without one, restores the member with
 * User.init, and starts image loading and the third-party SDKs. The helpers get their context
 * first, before anything later in onCreate can call them.
 */
package obvara.consumer;

import android.app.Application;

import com.belvonor.app.stack.CookieStore;
import com.belvonor.app.stack.ServerSetting;
import com.belvonor.cart.db.CartDatabaseHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.Bugly;
import com.umeng.socialize.utils.DeviceConfig;

import java.io.IOException;
import java.net.HttpURLConnection;

import cn.jpush.android.api.JPushInterface;

import obvara.consumer.user.model.User;
import obvara.consumer.util.DensityUtils;
import obvara.consumer.util.PreferenceUtils;
import obvara.consumer.view.Notify;

/**
 * The application (the manifest's android:name). Before the first screen it gives the
 * context-free helpers their context, loads the saved member and sets up the libraries that need
 * a one-time init.
 */
public class ObvaraApplication extends Application {

    /**
     * The Bugly app id is not in the sources; the upgrade check does not need it to run.
     */
    private static final String BUGLY_APP_ID = "";

    private static ObvaraApplication instance;

    /**
     * Null until onCreate has run, then the same object for the rest of the process.
     */
    public static ObvaraApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from the calls below can already get the application through
        // getInstance().
        instance = this;
        PreferenceUtils.init(this);
        Notify.init(this);
        DensityUtils.init(this);
        CookieStore.init(this);
        CartDatabaseHelper.setContext(this);
        User.init();
        initImageLoader();
        initServices();
    }

    /**
     * The SDKs the app calls later: Umeng keeps the context (LklFinanceFragment requests with
     * DeviceConfig.context), JPush takes the alias that TimeService sets, Bugly answers the upgrade
     * checks and the chat client serves ChatService and the chat screens.
     */
    private void initServices() {
        // A static field set directly, so any later use of DeviceConfig.context finds this
        // application.
        DeviceConfig.context = this;
        JPushInterface.init(this);
        Bugly.init(this, BUGLY_APP_ID, false);
        // The chat client is initialised once for the whole process, with default EMOptions.
        EMClient.getInstance().init(this, new EMOptions());
    }

    /**
     * Universal Image Loader refuses displayImage before init; images are kept in memory and on
     * disk, and downloaded through the server setting.
     */
    private void initImageLoader() {
        // These become the defaults for displayImage calls that pass no options of their own;
        // considerExifParams applies a photo's EXIF orientation.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        return super.createConnection(ServerSetting.rewrite(url), extra);
                    }
                })
                .build();
        // Has to run before any displayImage call, which is why it sits in Application.onCreate
        // ahead of every screen.
        ImageLoader.getInstance().init(configuration);
    }
}
