/*
 * Draws a row of rounded boxes over a numeric EditText whose own glyphs are painted transparent,
 * showing each typed character as a dot or as itself inside its box, plus a blinking cursor line
 * in the next empty box. onTextChanged caps mText at mTextLength characters and reports it to the
 * listener. onDraw lays the boxes out from mWide, mSpzceX and mSpzceY, then reads mText to place
 * the dots and the cursor. A Timer flips the cursor paint every 500 ms and posts a redraw; it is
 * stopped on detach and rebuilt on attach.
 */
package com.zalmevik.videoconference.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalmevik.videoconference.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The setters only store values, so box count, size and spacing changes show up on the next
 * measure or draw.
 */
public class PasswordEditText extends AppCompatEditText {

    private int mSpzceX;//横向间隔
    private int mSpzceY;//竖向间隔
    private int mWide;//每个方块的宽高
    private int mTextSize = 18;//字体大小，默认为18px
    private int yiInput;//以输入的颜色
    private int weiInput;//未输入的颜色
    private int backColor;//每个方块围城的背景颜色
    private int textColor;//文字的颜色，默认为深灰色
    private boolean mDisplayPassword = true;//true为暗文，输入内容显示为圆点；为false时输入什么显示什么

    private Paint mSidePaint;//方块边框的画笔
    private Paint mBackPaint;//方块背景的画笔
    private Paint mTextPaint;//文字的画笔
    private Paint mCursorPaint;//光标的画笔
    private TimerTask mTimeTask;//光标闪烁任务
    private Timer mTimer;//光标闪烁定时
    /**
     * Counts timer ticks: odd values give the cursor its color, even values make it transparent.
     */
    private int mCount = 0;//定时的标志

    /**
     * Rebuilt on every onDraw with one rectangle per box, so the character pass can find the box
     * for index i.
     */
    private List<RectF> rectFS;//每一高区域的集合

    private String mText;//展示的文字
    private int mTextLength;//文字的长度，代表输入几个数值

    private static final int CURSOR_TO_BORDER_X = 10;//输入光标距离边框的横向间隙
    private static final int CURSOR_TO_BORDER_Y = 8;//输入光标距离边框的纵向间隙
    private static final int CURSOR_WIDTH = 1;//输入光标的线宽

    /**
     * Receives mText after each change, which is at most mTextLength characters long.
     */
    interface OnTextChangeListeven {
        void onTextChange(String text);
    }

    private OnTextChangeListeven onTextChangeListeven;

    /**
     * Kept for dp2px, which init() already calls from inside the constructor.
     */
    private Context mC;

    public PasswordEditText(Context context) {
        super(context);
        mC = context;
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mC = context;
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mC = context;
        init();
    }

    public void setOnTextChangeListeven(OnTextChangeListeven onTextChangeListeven) {
        this.onTextChangeListeven = onTextChangeListeven;
    }

    // clear edittext
    public void clearText() {
        // Emptying the text goes through onTextChanged, so mText and the listener see the empty
        // string as well.
        setText("");
        setInputType(EditorInfo.TYPE_CLASS_NUMBER);
    }

    private void init() {
        // Fully transparent text hides the EditText's own glyphs; onDraw paints dots or characters
        // in the boxes instead.
        setTextColor(0x00ffffff);
        setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        mSpzceX = dp2px(15);
        mSpzceY = dp2px(4);
        mWide = dp2px(50);
        yiInput = 0xffd0d0d0;
        weiInput = 0xffd0d0d0;
        backColor = 0x00eaeaea;
        textColor = 0xff424242;
        mSidePaint = new Paint();
        mBackPaint = new Paint();
        mTextPaint = new Paint();
        mCursorPaint = new Paint();
        rectFS = new ArrayList<>();
        mText = "";
        mTextLength = 4;
        // Dropping the background, long-click, selection and native cursor leaves the boxes and
        // the drawn cursor as the only visible feedback.
        setBackgroundDrawable(null);
        setLongClickable(false);
        setTextIsSelectable(false);
        setCursorVisible(false);
        // The timer starts here, is cancelled in onDetachedFromWindow and starts again when the
        // view is attached again.
        cusorBlink();

        //矩形的画笔
        mSidePaint.setAntiAlias(true);
        mSidePaint.setStrokeWidth(3);
        mSidePaint.setStyle(Paint.Style.STROKE);
        mSidePaint.setColor(weiInput);

        mBackPaint.setStyle(Paint.Style.FILL);
        mBackPaint.setColor(backColor);

        //文字的画笔
        mTextPaint.setTextSize(18);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(textColor);

        mCursorPaint.setStrokeWidth(dp2px(CURSOR_WIDTH));
    }

    /**
     * 设置要输入的文字长度
     *
     * @param length 要设置的长度
     */
    public void setTextLength(int length) {
        // Also sets the cap enforced in onTextChanged and the divisor used in onMeasure.
        mTextLength = length;
    }

    /**
     * 设置每个矩形的间隔
     *
     * @param spaceX
     */
    public void setSpaceX(int spaceX) {
        mSpzceX = spaceX;
    }

    /**
     * 设置方块的宽高
     *
     * @param wide
     */
    public void setWide(int wide) {
        mWide = wide;
    }

    /**
     * 是否已掩文显示密码
     */
    public void setDisplayPassword(boolean b) {
        mDisplayPassword = b;
    }

    private void cusorBlink() {
        mTimeTask = new TimerTask() {

            @Override
            public void run() {
                if (mCursorPaint != null) {
                    mCount++;
                    // Starting from mCount 0, the first tick makes it 1 and shows the cursor at
                    // once; each later tick flips it, so one on-off cycle takes 1 s.
                    if (mCount % 2 == 0) {
                        mCursorPaint.setColor(Color.TRANSPARENT);
                    } else {
                        mCursorPaint.setColor(getContext().getResources().getColor(R.color.color_corsor));
                    }
                    // run() executes on the Timer thread, so the redraw is requested with
                    // postInvalidate instead of invalidate.
                    postInvalidate();
                }
            }
        };

        mTimer = new Timer();
        mTimer.schedule(mTimeTask, 0, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling both stops the background thread; setting mTimer to null is how
        // onAttachedToWindow knows to build a new one.
        mTimeTask.cancel();
        mTimer.cancel();
        mTimeTask = null;
        mTimer = null;
        // Resetting the count makes the cursor visible on the first tick after the view is
        // attached again.
        mCount = 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTimer == null) {
            cusorBlink();
        }
        // Takes focus on attach so typed input goes to this view.
        requestFocus();
    }

    /**
     * 设置字体大小
     *
     * @param textSize
     */
    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }


    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // called by the super constructor before init() has run
        if (mText == null)
            return;
        // Up to mTextLength characters are accepted; a longer string is replaced by the last
        // accepted mText, e.g. typing a fifth digit after 1234 restores 1234.
        if (text.toString().length() <= mTextLength) {
            mText = text.toString();
        } else {
            setText(mText);
            // Moves the caret to the end so the next key appends instead of inserting.
            setSelection(getText().toString().length());
            setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        }
        if (onTextChangeListeven != null) {
            // The listener gets mText, never the rejected longer string.
            onTextChangeListeven.onTextChange(mText);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The mode is read from heightMeasureSpec.
        int widthMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = 0;
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                // With an AT_MOST height, the height becomes an even share of the width, e.g. 1000
                // px wide with 4 boxes gives 250 px; otherwise the given height size is used.
                height = widthSize / mTextLength;
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            default:
                height = heightSize;
                break;
        }
        setMeasuredDimension(widthSize, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cleared first so that indices 0 to mTextLength-1 match the boxes drawn in this pass.
        rectFS.clear();
        for (int i = 0; i < mTextLength; i++) {
            if (mText.length() >= i)
                mSidePaint.setColor(yiInput);
            else
                mSidePaint.setColor(weiInput);
            // Box i starts after i boxes and i+1 gaps: with mWide 100, mSpzceX 30 and mSpzceY 8,
            // box 1 spans x 160 to 260 and y 8 to 108.
            RectF rectF = new RectF(i * mWide + (i + 1) * mSpzceX, mSpzceY, i * mWide + mSpzceX * (i + 1) + mWide, mWide + mSpzceY);
            canvas.drawRoundRect(rectF, 9, 9, mBackPaint);//绘制矩形的背景
            canvas.drawRoundRect(rectF, 9, 9, mSidePaint);//绘制矩形边框
            rectFS.add(rectF);
            //绘制光标
            if (mText.length() == i) {
                // The cursor sits in the first empty box, CURSOR_TO_BORDER_X raw pixels from its
                // left edge, inset top and bottom by CURSOR_TO_BORDER_Y in dp; once every box is
                // filled no index matches and no cursor is drawn.
                float cursorX_1 = i * mWide + mSpzceX * (i + 1) + CURSOR_TO_BORDER_X;
                float cursorY_1 = mSpzceY + dp2px(CURSOR_TO_BORDER_Y);
                float cursorX_2 = i * mWide + mSpzceX * (i + 1) + CURSOR_TO_BORDER_X;
                float cursorY_2 = mSpzceY + mWide - dp2px(CURSOR_TO_BORDER_Y);
                canvas.drawLine(cursorX_1, cursorY_1,cursorX_2,cursorY_2, mCursorPaint);
            }
        }

        // A trimmed copy of the widget text, indexed alongside mText when plain characters are
        // drawn.
        String pass = getText().toString().trim();
        // mText never exceeds mTextLength, so every index here has a box in rectFS.
        for (int i = 0; i < mText.length(); i++) {
            if (mDisplayPassword) {
                canvas.drawCircle(rectFS.get(i).centerX(), rectFS.get(i).centerY(), dp2px(5), mTextPaint);
            } else {
                mTextPaint.setTextSize(mTextSize);
                // The offsets come from mTextSize: with the default 18 the glyph starts 6 px right
                // of and 1 px above the box center.
                canvas.drawText(pass.substring(i, i + 1), (int) rectFS.get(i).centerX() - (mTextSize / 2 - 15), (int) rectFS.get(i).centerY() + (mTextSize / 2 - 10), mTextPaint);
            }
        }

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private int dp2px(float dpValue) {
        final float scale = mC.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15 dp at density 2.75
        // gives 41.25 + 0.5, truncated to 41.
        return (int) (dpValue * scale + 0.5f);
    }

}
