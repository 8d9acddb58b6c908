/*
 * Base activity for the older screens. onCreate fills shared public fields in one place. These are
 * four private preference files, a NetUtil, a cancelable LoadingDialog, a layout inflater, a
 * two-decimal number format and the image loader with its options and first-display listener.
 * Subclasses must call super.onCreate before touching any of them. jump opens a fragment, by class
 * name, inside ContainerActivity. The image helpers are static and package-visible so other
 * classes in the package can build the same setup.
 */
package com.belvonor.yitian.gogo.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belvonor.yitian.gogo.R;
import com.belvonor.yitian.gogo.tools.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import obvara.consumer.base.ContainerActivity;

/**
 * Base of the older screens' activities. Everything below is ready once onCreate has run:
 * the preferences "store_info" (the chosen store: jmdId, jmdName, jmdNo, address, mall), "info"
 * (first_time), "setting" (auto_locate_store) and "data" (cached area lists), the blocking NetUtil,
 * the loading dialogs, paging counters and the image loader.
 */
public class ParentActivity extends AppCompatActivity {

    /**
     * The spinner shown with showDialog(DIALOG_LOADING) and closed with removeDialog.
     */
    public static final int DIALOG_LOADING = 1;

    /**
     * These are null until onCreate runs.
     */
    public SharedPreferences storeInfo, info, setting, data;
    public NetUtil netUtil;
    public DialogFragment loading;

    /**
     * Page counter (the page asked for last, 0 before the first) and page size of paged lists.
     */
    public int pagenum = 0;
    public int pagesize = 20;

    public LayoutInflater inflater;
    public DecimalFormat decimalFormat;
    public ImageLoader imageLoader;
    public DisplayImageOptions options;
    public ImageLoadingListener displayListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeInfo = getSharedPreferences("store_info", Context.MODE_PRIVATE);
        info = getSharedPreferences("info", Context.MODE_PRIVATE);
        setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
        data = getSharedPreferences("data", Context.MODE_PRIVATE);
        netUtil = new NetUtil(this);
        // Cancelable, so the back key can close this spinner.
        loading = LoadingDialog.newInstance(true);
        inflater = LayoutInflater.from(this);
        // Always two decimals: 3.5 formats as "3.50" and 12 as "12.00".
        decimalFormat = new DecimalFormat("0.00");
        imageLoader = getImageLoader(this);
        options = createOptions();
        // A new listener per activity, but the set of already shown addresses is static and
        // shared.
        displayListener = new AnimateFirstDisplayListener();
    }

    /**
     * Opens the named fragment with the title in the fragment container.
     */
    protected void jump(String className, String title) {
        Intent intent = new Intent(this, ContainerActivity.class);
        // ContainerActivity receives the fragment's class name and the screen title through the
        // "className" and "title" extras.
        intent.putExtra("className", className);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id goes to the superclass, so subclasses can add their own dialog ids beside
        // this one.
        if (id == DIALOG_LOADING) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("正在加载...");
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * The shared Universal Image Loader, set up with its defaults if nothing has done so yet.
     */
    static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Init runs at most once for the process-wide instance. Later calls reuse the first
        // configuration, including one set up elsewhere.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }

    /**
     * The placeholder shows while loading and for a missing or broken image; images are cached in
     * memory and on disk.
     */
    static DisplayImageOptions createOptions() {
        // The SimpleBitmapDisplayer shows images without animation here; the fade-in comes from
        // AnimateFirstDisplayListener instead.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.family_0000_tip)
                .showImageForEmptyUri(R.drawable.family_0000_tip)
                .showImageOnFail(R.drawable.family_0000_tip)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Fades an image in the first time its address is shown in this process.
     */
    static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the list is shared by all activities and safe for loader
         * threads. Addresses are never removed, so each one fades at most once per process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load, with a null bitmap, neither fades nor is recorded, so a later success
            // can still fade.
            if (loadedImage != null && !displayedImages.contains(imageUri)) {
                // The view must be an ImageView, or this cast throws. The fade lasts 500 ms.
                FadeInBitmapDisplayer.animate((ImageView) view, 500);
                displayedImages.add(imageUri);
            }
        }
    }
}
