/*
 * A lazily created singleton that shares a link either to one platform through the Umeng
 * ShareAction builder or to any app through the system chooser. Every platform share reports
 * through one shared listener that only shows a success, failure or cancel message, so callers
 * receive no result of their own.
 */
package com.belvonor.app.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import obvara.consumer.view.Notify;

/**
 * 分享：通过友盟分享到微信、朋友圈、QQ、QQ空间、微博，或调用系统分享
 */
public class ShareManager {

    private static ShareManager instance;

    /**
     * Kept as a field so every share reuses the same listener; onStart shows nothing.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Notify.show("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Notify.show("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Notify.show("分享已取消");
        }
    };

    private ShareManager() {
    }

    /**
     * synchronized stops two threads from each creating an instance on first use.
     */
    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Shares the web page to one platform; the outcome is shown as a message.
     */
    public void share(Activity activity, SHARE_MEDIA platform, UMWeb web) {
        if (activity == null) {
            return;
        }
        new ShareAction(activity)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Offers the link to any app through the system share sheet: the title as subject, the
     * description followed by the url as text.
     */
    public void shareMore(Activity activity, String url, String title, String description) {
        if (activity == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(description)) {
            // The description and url are joined by a space. With no description the text is just
            // the url, and trim removes the trailing space when the url is null or empty:
            // description "abc" with a null url gives "abc".
            text.append(description).append(' ');
        }
        text.append(url == null ? "" : url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        try {
            activity.startActivity(Intent.createChooser(intent, "分享到"));
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles text/plain sharing.
            Notify.show("没有可以分享的应用");
        }
    }

}
