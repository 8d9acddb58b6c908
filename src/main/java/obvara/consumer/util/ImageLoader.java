/*
 * Wraps Glide 3 loads behind static methods: each one first asks isUsable, then builds a request
 * from the URL or resource and puts it into the given ImageView. The long loadImageWithListener is
 * the one builder for the optional disk strategy, placeholder, error image, fade and listener, and
 * loadImageWithPlaceholder reaches it with a null listener. loadCircleImage adds
 * CircleTransformation, which squares and rounds each bitmap.
 */
package obvara.consumer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

/**
 * Static image loading through Glide 3. Every method does nothing when the context is gone (null,
 * or an Activity that is finishing or destroyed), since Glide refuses to start a load there.
 * A resource id of 0 means "no placeholder" / "no error image".
 */
public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (isUsable(context)) {
            Glide.with(context).load(url).into(imageView);
        }
    }

    /**
     * Same load as loadImage under a shorter name.
     */
    public static void load(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    public static void loadImageRes(Context context, int resId, ImageView imageView) {
        if (isUsable(context)) {
            Glide.with(context).load(resId).into(imageView);
        }
    }

    /**
     * A null strategy keeps Glide's default disk cache. fadeDuration is the cross-fade in ms; 0
     * shows the image without animation.
     */
    public static void loadImageWithPlaceholder(Context context, String url, DiskCacheStrategy strategy,
                                                int placeholderRes, int errorRes, int fadeDuration,
                                                ImageView imageView) {
        loadImageWithListener(context, url, strategy, placeholderRes, errorRes, fadeDuration, imageView, null);
    }

    public static void loadImageWithListener(Context context, String url, ImageView imageView,
                                             RequestListener<String, GlideDrawable> listener) {
        if (isUsable(context)) {
            Glide.with(context).load(url).listener(listener).into(imageView);
        }
    }

    public static void loadImageWithListener(Context context, String url, DiskCacheStrategy strategy,
                                             int placeholderRes, int errorRes, int fadeDuration,
                                             ImageView imageView, RequestListener<String, GlideDrawable> listener) {
        if (!isUsable(context)) {
            return;
        }
        // Each option is applied only when set, so 0 ids and a null strategy leave Glide's own
        // defaults in place.
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        if (strategy != null) {
            request = request.diskCacheStrategy(strategy);
        }
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            request = request.error(errorRes);
        }
        // Exactly one of the two runs: a positive duration cross-fades, while 0 or a negative
        // value turns animation off.
        request = fadeDuration > 0 ? request.crossFade(fadeDuration) : request.dontAnimate();
        if (listener != null) {
            request = request.listener(listener);
        }
        request.into(imageView);
    }

    /**
     * Crops the image to a circle. No animation, so it also suits CircleImageView, which cannot
     * show Glide's cross-fade drawable.
     */
    public static void loadCircleImage(Context context, String url, int placeholderRes, int errorRes,
                                       ImageView imageView) {
        if (!isUsable(context)) {
            return;
        }
        DrawableRequestBuilder<String> request = Glide.with(context).load(url)
                .bitmapTransform(new CircleTransformation(context)).dontAnimate();
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes);
        }
        if (errorRes != 0) {
            request = request.error(errorRes);
        }
        request.into(imageView);
    }

    private static boolean isUsable(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        // Any other context, such as the application context, is always accepted.
        return true;
    }

    private static class CircleTransformation extends BitmapTransformation {

        CircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // Center-crops to the shorter side, e.g. a 200x100 source gives size 100 at x 50, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            // A pooled bitmap of the right size is reused when one is available; otherwise a new
            // one is created.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP only matters at the edges, since the shader covers exactly the size-by-size
            // square being drawn into.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float radius = size / 2f;
            // A circle centered in the square with radius size/2 reaches the square's edges on all
            // four sides.
            canvas.drawCircle(radius, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in the cache key of transformed results, so it must stay unique
            // to this transformation.
            return "obvara.consumer.util.ImageLoader.CircleTransformation";
        }
    }
}
