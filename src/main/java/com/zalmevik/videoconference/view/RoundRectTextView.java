/*
 * A TextView that paints a filled rounded rectangle with an outline behind its text. Background
 * color, outline color and corner radius come from XML attributes in the constructor. The paints
 * are set up once in init, and onDraw uses them before letting the superclass draw the text.
 */
package com.zalmevik.videoconference.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalmevik.videoconference.R;

public class RoundRectTextView extends AppCompatTextView {
    private Paint paintBg, paintStroke;//画笔
    private int bgColor = Color.CYAN;//背景颜色
    /**
     * Zero is fully transparent, so the outline stays invisible unless a stroke color is given.
     */
    private int strokeColor = 0;//描边颜色
    private int strokeWidth = 1;
    private float corner;//圆角半径

    public RoundRectTextView(Context context) {
        this(context,null);
    }

    public RoundRectTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundRectTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRectTextView);
        String bgColorStr = ta.getString(0);//背景颜色
        String strokeColorStr = ta.getString(2);//描边颜色
        // Without the attribute, the radius is 7 pixels.
        corner = ta.getDimension(1, 7.0f);
        ta.recycle();//注销对象

        if (null != bgColorStr) {
            // Color.parseColor throws IllegalArgumentException on an unparseable string, which
            // makes construction fail.
            bgColor = Color.parseColor(bgColorStr);
        }
        if (null != strokeColorStr) {
            strokeColor = Color.parseColor(strokeColorStr);
        }
        init();
    }

    private void init() {
        //初始化画笔
        paintBg = new Paint();
        paintBg.setAntiAlias(true);//抗锯齿
        paintBg.setStyle(Paint.Style.FILL);
        paintStroke = new Paint();
        paintStroke.setAntiAlias(true);//抗锯齿
        paintStroke.setStyle(Paint.Style.STROKE);
    }

    //自定义样式的重绘内容
    @Override
    protected void onDraw(Canvas canvas) {
        //绘制背景
        paintBg.setColor(bgColor);
        // The fill is inset by strokeWidth on each side: a 100 by 40 view fills from 1,1 to 99,39,
        // while the outline uses the full bounds.
        RectF rectF = new RectF(0 + strokeWidth, 0 + strokeWidth, this.getMeasuredWidth() - strokeWidth, this.getMeasuredHeight() - strokeWidth);
        canvas.drawRoundRect(rectF, corner, corner, paintBg);
        //绘制描边
        paintStroke.setColor(strokeColor);
        RectF rectStroke = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        canvas.drawRoundRect(rectStroke, corner, corner, paintStroke);
        // Called last so the text lands on top of both shapes.
        super.onDraw(canvas);
    }
}
