/*
 * Countdown timer that shows the remaining seconds in a text view on each tick. When it finishes,
 * it shows a retry label and then notifies an optional listener. The text for both states comes
 * from string resources looked up through the given context.
 */
package com.zalmevik.videoconference.account;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.util.UIUtils;

public class TimeCount extends CountDownTimer {
    private OnFinishListener mListener;

    TextView mGetAuthCode;

    private Context mContext;

    public TimeCount(long millisInFuture, long countDownInterval, Context mContext, TextView mGetAuthCode) {
        super(millisInFuture, countDownInterval);
        this.mContext = mContext;
        this.mGetAuthCode = mGetAuthCode;
    }

    @Override public void onTick(long millisUntilFinished) {
        // Integer division truncates the time, so 59,800 ms left is shown as 59 followed by the
        // remaining-time text.
        mGetAuthCode.setText((int)(millisUntilFinished / 1000) + UIUtils.getString(mContext, R.string.remain_get_authcode));
    }

    @Override public void onFinish() {
        mGetAuthCode.setText(UIUtils.getString(mContext, R.string.again_get_authcode));
        // The listener is optional and is called only after the label has been reset.
        if (mListener != null) {
            mListener.onFinish();
        }
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.mListener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
