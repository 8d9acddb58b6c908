/*
 * Stacks two full-size images, a hand and a top layer, and rocks the hand whenever shake is
 * called. Every child is measured with the group's own specs and laid out across the whole
 * measured area, so both images overlap exactly.
 */
package obvara.consumer.activity.shake.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.belvonor.yitian.gogo.R;

public class ShakeView extends ViewGroup {

    private ImageView handImage;

    private RotateAnimation shakeAnimation;

    public ShakeView(Context context) {
        super(context);
        initViews();
    }

    public ShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Swings from -20 to +20 degrees around a point at half the width and 70% of the height of
        // the hand image.
        shakeAnimation = new RotateAnimation(-20f, 20f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.7f);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        // A repeat count of 4 in REVERSE mode plays five 100 ms passes back and forth, 500 ms in
        // total.
        shakeAnimation.setRepeatCount(4);
        shakeAnimation.setDuration(100L);

        ImageView topImage = new ImageView(getContext());
        topImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        topImage.setImageResource(R.mipmap.shake_top);

        handImage = new ImageView(getContext());
        handImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        handImage.setImageResource(R.mipmap.shake_hand);

        // Added before the top image, so the top image draws over the hand.
        addView(handImage);
        addView(topImage);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child fills the group from its own origin, whatever bounds are passed in.
            getChildAt(i).layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void shake() {
        handImage.startAnimation(shakeAnimation);
    }
}
