// Stand-in for com.hyphenate.util.PathUtil (Easemob/Hyphenate chat SDK): the chat client's local
// folders for media files.
package com.hyphenate.util;

import android.content.Context;

import com.hyphenate.chat.EMClient;

import java.io.File;

public class PathUtil {

    private static PathUtil instance;

    public static synchronized PathUtil getInstance() {
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    /**
     * Folder for images (and video thumbnails): hyphenate/image under the app's cache folder, or under
     * java.io.tmpdir before EMClient.init. Made on first use.
     */
    public File getImagePath() {
        return folder("image");
    }

    private File folder(String name) {
        Context context = EMClient.getInstance().getContext();
        File base = context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(new File(base, "hyphenate"), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
