/*
 * Wraps a Dialog that shows a loading animation and optional progress text, with an optional
 * timeout that dismisses it. Callers set setTimeCountDown and setOverTime before show(), which
 * starts the animation and, if the countdown is on, a CustomTimeCount whose finish reports
 * loadingOverTime and then dismisses. Every dismissal runs the dialog's dismiss listener, which
 * reports loadingFinish, calls the OnDismissListener, stops the animation and timer, and then
 * clears both callbacks. A later show and dismiss of the same instance therefore reports nothing
 * unless setOnDismissListener is called again.
 */
package com.zalmevik.videoconference.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.CustomTimeCount;
import com.zalmevik.videoconference.R;

public class LoadingDialog {

    private static final String TAG = LoadingDialog.class.getSimpleName();

    private Context mContext;

    private Dialog mDialog;

    private LoadingView mLoadingView;

    private TextView mTvProgressText;

    private LoadingFinishCallback mLoadingFinishCallback;

    private CustomTimeCount mTimeCount;

    private View mDialogContentView;

    private OnDismissListener mOnDismissListener;

    private boolean mSetTimeDown = false;

    /**
     * Passed as the first CustomTimeCount argument when the countdown is on; it is read only in
     * show(), so a change takes effect at the next show.
     */
    private long mOverTime = 10000L;

    public LoadingDialog(Context context, LoadingFinishCallback loadingFinishCallback) {
        this.mContext = context;
        this.mLoadingFinishCallback = loadingFinishCallback;
        init();
    }

    public LoadingDialog(Context context) {
        this(context, null);
    }

    private void init() {
        mDialog = new Dialog(mContext, R.style.loadingDialog);
        mDialogContentView = LayoutInflater.from(mContext).inflate(R.layout.loading, null);

        mLoadingView = mDialogContentView.findViewById(R.id.loading_view);
        mTvProgressText = mDialogContentView.findViewById(R.id.tv_progress_text);

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(mDialogContentView);

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d(TAG, "onDismiss:mLoadingFinishCallback ", mLoadingFinishCallback);
                if (mLoadingFinishCallback != null) {
                    mLoadingFinishCallback.loadingFinish();
                }
                if (null != mOnDismissListener) {
                    mOnDismissListener.onDismiss();
                }
                // mLoadingView is null here only after an earlier dismissal with no show since.
                // The countdown flag is cleared on this branch, so a reused dialog needs
                // setTimeCountDown(true) again before show to get a timer.
                if (null != mLoadingView) {
                    mLoadingView.detachView();
                    mLoadingView = null;
                    LogUtil.d(TAG, "onDismiss:mSetTimeDown ", mSetTimeDown);
                    if (mSetTimeDown) {
                        resetTimeCount();
                        mSetTimeDown = false;
                    }
                }
                mLoadingFinishCallback = null;
                mOnDismissListener = null;
            }
        });
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void setBackground(int color) {
        // The layout's root background must be a GradientDrawable or the cast throws
        // ClassCastException; only its fill colour changes, so its shape stays.
        GradientDrawable drawable = (GradientDrawable) mDialogContentView.getBackground();
        drawable.setColor(color);
    }

    public void hideProgressText(boolean hide) {
        if (mTvProgressText == null) {
            return;
        }
        if (hide) {
            mTvProgressText.setVisibility(View.GONE);
        } else {
            mTvProgressText.setVisibility(View.VISIBLE);
        }
    }

    public void setProgressText(String text) {
        // Null or empty text is ignored, which leaves any earlier text and visibility unchanged.
        if (mTvProgressText == null ||  TextUtils.isEmpty(text)) {
            return;
        }
        mTvProgressText.setVisibility(View.VISIBLE);
        mTvProgressText.setText(text);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show() {
        mDialog.show();
        // The window is resized after show(), using the same dimension for width and height, which
        // gives a square window.
        mDialog.getWindow().setLayout((int) mContext.getResources().getDimension(R.dimen.webdemen_80), (int) mContext.getResources().getDimension(R.dimen.webdemen_80));
        if (mLoadingView == null) {
            mLoadingView = mDialogContentView.findViewById(R.id.loading_view);
        }
        mLoadingView.startAnimation();
        if (mSetTimeDown) {
            // Any earlier timer is cancelled and dropped first, so only the newest countdown is
            // kept.
            resetTimeCount();
            mTimeCount = new CustomTimeCount(mOverTime, 10000L, new CustomTimeCount.OnDoListener() {
                @Override
                public void onFinish() {
                    // On timeout the caller hears loadingOverTime first; the dismiss below then
                    // runs the dismiss listener, which also reports loadingFinish.
                    if (mLoadingFinishCallback != null) {
                        mLoadingFinishCallback.loadingOverTime();
                    }
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });
            mTimeCount.start();
        }
    }

    public void setOverTime(long overTime) {
        this.mOverTime = overTime;
    }

    /**
     * The dismiss listener runs only through mDialog.dismiss(), and only if the dialog is showing,
     * so a hidden dialog gets its animation and timer stopped without any callback.
     */
    public void dismiss() {
        if (null != mLoadingView) {
            mLoadingView.detachView();
        }
        if (mSetTimeDown) {
            resetTimeCount();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void resetTimeCount() {
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void setTimeCountDown(boolean setTimeDown) {
        this.mSetTimeDown = setTimeDown;
    }

    public interface LoadingFinishCallback {
        void loadingFinish();

        void loadingOverTime();
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
