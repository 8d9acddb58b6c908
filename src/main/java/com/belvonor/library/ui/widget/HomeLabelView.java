/*
 * Draws a label mark in one colour: a thick horizontal bar centred vertically, ending in a diamond
 * head at the right edge, with all sizes taken from the view width.
 */
package com.belvonor.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.belvonor.yitian.gogo.R;

/**
 * 首页标签
 */
public class HomeLabelView extends View {

    private Path recPath;// 尾部路径
    private Paint paint;
    private float viewWidth, viewHeight;// 宽、高
    private float recHeight;// 尾部高
    private float lineHeight;// 线宽

    private int labelColor = Color.rgb(0, 0, 0);

    public HomeLabelView(Context context) {
        super(context);
        initPaint();
    }

    public HomeLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        if (attrs != null) {
            // Index 0 of the styleable is read as the label colour; black is used when it is
            // absent.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HomeLabelView);
            labelColor = typedArray.getColor(0, Color.rgb(0, 0, 0));
            paint.setColor(labelColor);
            typedArray.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 尺寸确定后重新计算绘制数据
        viewWidth = w;
        viewHeight = h;
        // Sizes follow the width only; e.g. width 90 gives a head 30 tall and a bar 5 thick. They
        // are recomputed here because getWidth is still 0 when the constructors call initPaint.
        recHeight = viewWidth / 3;
        lineHeight = recHeight / 6;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar runs from x 0 to the head's centre; at width 90 it ends at 75, under the diamond
        // that spans 60 to 90.
        canvas.drawRect(0, (viewHeight - lineHeight) / 2, viewWidth - recHeight / 2, (viewHeight + lineHeight) / 2, paint);
        // The path is reset before each draw so it only holds the head for the current size.
        recPath.reset();
        // Diamond vertices: the left point sits at 4/6 of the width, the top and bottom at 5/6
        // offset by half the head height, and the tip at the right edge.
        recPath.moveTo(4 * viewWidth / 6, viewHeight / 2);
        recPath.lineTo(5 * viewWidth / 6, (viewHeight - recHeight) / 2);
        recPath.lineTo(viewWidth, viewHeight / 2);
        recPath.lineTo(5 * viewWidth / 6, (viewHeight + recHeight) / 2);
        recPath.close();
        canvas.drawPath(recPath, paint);
    }

    /**
     * 根据尺寸初始化数据
     */
    private void initPaint() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        recHeight = viewWidth / 3;
        lineHeight = recHeight / 6;
        paint = new Paint();
        paint.setColor(labelColor);
        paint.setAntiAlias(true);
        recPath = new Path();
    }
}
