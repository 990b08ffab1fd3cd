/*
 * A dialog anchored to the bottom of the screen that spans the full width and sizes its height to
 * the content. It shows either a view passed in or a layout resource inflated on demand. All
 * window setup happens in onCreate, which the platform runs when the dialog is first created or
 * shown, so any window change made before that point can be overwritten.
 */
package com.zalmevik.videoconference.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.videoconference.R;

public class BottomDialog extends Dialog {
    private static final String TAG = BottomDialog.class.getSimpleName();

    private Context context;
    private View view;
    private int layoutRes;// 布局文件

    public BottomDialog(Context context, int layoutRes) {
        super(context, R.style.commonDialog);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    /**
     * A supplied view takes precedence in onCreate, and getView then returns it as is, so
     * layoutRes stays 0 and is never inflated.
     */
    public BottomDialog(Context context, View view) {
        super(context, R.style.commonDialog);
        this.context = context;
        this.view = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getAttributes();

        if (view != null) {
            this.setContentView(view);
        } else {
            this.setContentView(getView());
        }

        //设置窗体宽度为充满全屏
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * With a layout resource, the first call inflates the layout once and keeps it, and the dialog
     * shows that same view.
     */
    public View getView() {
        if (view == null) {
            view = getLayoutInflater().inflate(layoutRes, null);
        }
        return view;
    }

    /**
     * onCreate resets the width to MATCH_PARENT, so a width set here before the first show is
     * overwritten; call it after show to keep it. Height always stays WRAP_CONTENT.
     */
    public void setWidth(int width) {
        LogUtil.d(TAG, "setWidth width:", width);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
