// Stand-in for Umeng share com.umeng.socialize.ShareAction. There is no platform client to hand the
// share to, so share() records it (see getShared) and reports start and result to the callback on
// the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    private static final List<ShareAction> shared = new ArrayList<>();

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        synchronized (shared) {
            shared.add(this);
        }
        if (listener != null) {
            final UMShareListener callback = listener;
            final SHARE_MEDIA target = platform;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Start and result are always posted together, so every share counts as a
                    // success; onError and onCancel are never called, unlike the Umeng SDK, where
                    // the platform app's outcome decides which callback runs.
                    callback.onStart(target);
                    callback.onResult(target);
                }
            });
        }
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMWeb getMedia() {
        return web;
    }

    /**
     * The shares made so far, oldest first.
     */
    public static List<ShareAction> getShared() {
        synchronized (shared) {
            return new ArrayList<>(shared);
        }
    }
}
