/*
 * Drawing surface that hands its work to a DrawViewPresenter callback. Once setCallback is called,
 * touches go to the callback's onTouchEvent and each redraw calls onDrawCallBack with the canvas.
 * The presenter asks for redraws through upateDraw on the UI thread or postUpateDraw from other
 * threads.
 */
package com.zalmevik.hisenseboardapidemo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalmevik.boardapi.presenter.DrawViewPresenter;

public class DrawView extends ImageView implements DrawViewPresenter.DrawViewPresenterUi {
    private static final String TAG = DrawView.class.getSimpleName();
    private DrawViewPresenter.DrawViewPresenterUiCallBack mCallBack = null;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("HisenseBoardApiDemo",".....drawview...onTouchEvent............");
        Log.d(TAG, getWidth() + "-->" + getHeight() );
        if (mCallBack != null) {
            return mCallBack.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so without a callback nothing is drawn, not even an image
        // set on the view.
        if (mCallBack != null) {
            mCallBack.onDrawCallBack(canvas);
        }
    }

    @Override
    public void setCallback(DrawViewPresenter.DrawViewPresenterUiCallBack call) {
        mCallBack = call;

    }

    @Override
    public void upateDraw() {
        invalidate();
    }

    @Override
    public void postUpateDraw() {
        postInvalidate();
    }

    @Override
    public int getID() {
        return 1;
    }
}
