// Stand-in for Umeng share com.umeng.socialize.media.UMImage: an image to share, from a drawable
// resource or a URL. It only keeps what it was given.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final Context context;
    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.context = context;
        this.resId = 0;
        this.url = url;
    }

    /**
     * The image's URL, or null for a resource image.
     */
    public String asUrlImage() {
        return url;
    }

    /**
     * The drawable resource id, or 0 for a URL image.
     */
    public int getResId() {
        return resId;
    }
}
