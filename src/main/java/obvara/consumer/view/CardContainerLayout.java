/*
 * Paints a filled, anti-aliased rounded rectangle over the layout's full bounds as its background,
 * beneath the children, which a ViewGroup draws after onDraw. Radius and colour come from XML
 * attributes or fixed defaults and can be changed later through the setters, each of which
 * triggers a redraw.
 */
package obvara.consumer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.util.DensityUtils;

public class CardContainerLayout extends LinearLayout {

    private Paint mPaint;
    private int mCornerRadius;
    private int mColor;

    public CardContainerLayout(Context context) {
        super(context);
        init(null);
    }

    public CardContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CardContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // ViewGroups skip onDraw by default; without this the rounded background would never be
        // painted.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        if (attrs == null) {
            // Defaults are an 8 dp radius and a fully transparent fill, so nothing visible appears
            // until a colour is set.
            mCornerRadius = DensityUtils.dpToPx(8);
            mColor = Color.parseColor("#00000000");
        } else {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CardContainerLayout);
            mCornerRadius = typedArray.getDimensionPixelSize(0, DensityUtils.dpToPx(8));
            mColor = typedArray.getColor(1, Color.parseColor("#00000000"));
            typedArray.recycle();
        }
        mPaint.setColor(mColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The float-coordinate drawRoundRect overload exists only from API 21; older versions need
        // a RectF.
        if (Build.VERSION.SDK_INT >= 21){
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), mCornerRadius, mCornerRadius, mPaint);
        }else{
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), mCornerRadius, mCornerRadius, mPaint);
        }
    }

    /**
     * The radius is taken in pixels, not dp.
     */
    public void setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidate();
    }

    public void setColor(String color) {
        // Accepts strings such as "#RRGGBB"; an unparseable string falls back to a fixed orange
        // instead of throwing.
        try {
            mColor = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            mColor = Color.parseColor("#ff7200");
        }
        mPaint.setColor(mColor);
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        mPaint.setColor(mColor);
        invalidate();
    }

}
