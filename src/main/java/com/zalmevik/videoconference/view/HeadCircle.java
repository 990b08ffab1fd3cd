/*
 * A text view that paints a filled, anti-aliased circle behind its uppercase text. The fill colour
 * comes from a string attribute or from setCircleTint, which also triggers a redraw.
 */
package com.zalmevik.videoconference.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalmevik.videoconference.R;

public class HeadCircle extends AppCompatTextView {
    private Paint paint;
    float circleRadius=100;
    float centerX;
    float centerY;
    Rect rect=new Rect();
    /**
     * Fill colour as an ARGB int; it stays 0, fully transparent, when the view is built from only
     * a Context or the attribute is absent.
     */
    private int color;
    public HeadCircle(Context context) {
        super(context);
        init();
    }

    public HeadCircle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeadCircle);
        String background = typedArray.getString(0);
        typedArray.recycle();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // attribute value makes construction fail.
        if (background != null) {
            color = Color.parseColor(background);
        }
        init();
    }

    public HeadCircle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeadCircle);
        String background = typedArray.getString(0);
        typedArray.recycle();
        if (background != null) {
            color = Color.parseColor(background);
        }
        init();
    }

    private void init() {
        setIncludeFontPadding(false);
        setAllCaps(true);
        paint=new Paint();
        paint.setAntiAlias(true);
    }

    public void setCircleTint( int color){
        this.color=color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setColor(color);
        // The halving is integer division done before the float conversion, so a width of 41 gives
        // centerX 20. The radius follows the width only, so in a view wider than it is tall the
        // circle is clipped at the top and bottom.
        centerX=getWidth()/2;
        centerY=getHeight()/2;
        circleRadius=centerX;
        canvas.drawCircle(centerX,centerY,circleRadius,paint);
        // The circle is drawn first so the text painted by super.onDraw lands on top of it.
        super.onDraw(canvas);
    }
}
