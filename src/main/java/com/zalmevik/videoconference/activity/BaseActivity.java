/*
 * Abstract activity base that builds the screen from subclass hooks, runs one shared loading
 * dialog and one reusable confirm dialog, and starts the APK install screen when a
 * download-finished broadcast arrives while the activity is resumed. onCreate sets the layout from
 * getLayoutId and, unless hasTitleBar returns false, fills the title and divider from hasTitle and
 * hasDivider. The loading setters only change fields that doWithLoading reads when it builds a new
 * dialog, so they must be called before it. The receiver is registered in onResume and
 * unregistered in onPause, so broadcasts are handled only while the activity is in the foreground.
 */
package com.zalmevik.videoconference.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.LoginRegisterHelper;
import com.zalmevik.videoconference.util.Utils;
import com.zalmevik.videoconference.view.BottomDialog;
import com.zalmevik.videoconference.view.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    public static final String RECYCLE_BY_SYSTEM = "recycleBySystem";
    public static final String EXTRA_AUTO_LOGIN = "autoLogin";

    public static final String NEED_BIND_PHONE = "needBindPhone";
    /**
     * Action the inner receiver listens for; the boolean extra under DOWNLOAD_FINISH_RESULT says
     * whether the download succeeded, and a missing extra counts as failure.
     */
    public static final String DOWNLOAD_FINISH_ACTION = "downloadFinishAction";
    public static final String DOWNLOAD_FINISH_RESULT = "downloadFinishResult";

    /**
     * Non-null only while a loading dialog exists; doWithLoading does nothing when it is set, so
     * repeated calls never stack dialogs.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Shared by every showConfirmDialog overload; while it is non-null, later calls reuse the open
     * dialog and only change its text.
     */
    private Dialog mCommonDialog;
    private boolean mSetCountTimeDown = false;
    /**
     * Zero means setOverTime is never called, so LoadingDialog keeps its own timeout.
     */
    private long mLoadingOverTime = 0;
    private String mLoadingText;
    private LoadingDialog.LoadingFinishCallback mLoadingFinishCallback;

    private InnerLocalBoardReceiver mBoardReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitle and initDividerView, which look up tv_title and
        // title_divider in it; a layout with a title bar must contain both views.
        setContentView(getLayoutId());

        if(hasTitleBar()) {
            initTitle(hasTitle());
            initDividerView(hasDivider());
        }
        // Dark status bar icons are the default; subclasses change this after super.onCreate.
        changeStatusBarTextImgColor(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh receiver each resume, paired with the unregister in onPause, so it is never
        // registered twice; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        mBoardReceiver = new InnerLocalBoardReceiver();
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(DOWNLOAD_FINISH_ACTION);
        ContextCompat.registerReceiver(this, mBoardReceiver, localFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mBoardReceiver != null) {
            unregisterReceiver(mBoardReceiver);
            // Clearing the field makes a second onPause without an onResume skip the unregister.
            mBoardReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Loading settings are reset here, but any dialog still showing is not dismissed.
        mLoadingFinishCallback = null;
        mSetCountTimeDown = false;
        mLoadingText = null;
        mLoadingOverTime = 0;
        super.onDestroy();
    }

    private void initTitle(String titleContent) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // A null or empty title hides the view rather than leaving a blank line.
        if(!TextUtils.isEmpty(titleContent)) {
            tvTitle.setText(titleContent);
        }else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    private void initDividerView(boolean showDivider) {
        View divider = findViewById(R.id.title_divider);
        if(!showDivider) {
            divider.setVisibility(View.GONE);
        }
        else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setSystemUiVisibility replaces the whole flag set, so true keeps only the light-status-bar
     * flag (dark icons) and false clears every flag, including the layout flags set by
     * immerStatusbar.
     */
    public void changeStatusBarTextImgColor(boolean isBlack) {
        if(isBlack) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void immerStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View view = getWindow().getDecorView();
            // Lets content draw behind the status bar; because the flags are replaced, the
            // light-status-bar flag set in onCreate is dropped.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    protected void doWithLoading() {
        // Posted to the UI thread so background callbacks can call it, and skipped once the
        // activity is finishing or destroyed, when a new window can no longer be shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!BaseActivity.this.isFinishing() && !BaseActivity.this.isDestroyed()) {

                    // Text, timeout and countdown are applied only when the dialog is built;
                    // changing them while it is showing has no effect until the next dialog.
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingDialog(BaseActivity.this, mLoadingFinishCallback);
                        mLoadingDialog.setTimeCountDown(mSetCountTimeDown);

                        if (mLoadingOverTime != 0) {
                            mLoadingDialog.setOverTime(mLoadingOverTime);
                        }

                        if (!TextUtils.isEmpty(mLoadingText)) {
                            mLoadingDialog.setProgressText(mLoadingText);
                        }

                        mLoadingDialog.show();
                        LogUtil.d(TAG, "doWithLoading show");
                        mLoadingDialog.setOnDismissListener(new LoadingDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Clearing the field lets the next doWithLoading build a new
                                // dialog; the callback is dropped so it fires for one loading
                                // only, while text, timeout and countdown settings persist.
                                mLoadingDialog = null;
                                mLoadingFinishCallback = null;
                            }
                        });
                    }

                } else {
                    LogUtil.d(TAG, "doWithLoading quit, 'cause activity " + this + " is stopped.");
                }
            }
        });
    }

    protected void setLoadingTimeCountDown(boolean setCountTimeDown) {
        mSetCountTimeDown = setCountTimeDown;
    }

    protected void setLoadingOverTime(long overTime) {
        mLoadingOverTime = overTime;
    }

    protected void setLoadingFinishCallback(LoadingDialog.LoadingFinishCallback callback) {
        mLoadingFinishCallback = callback;
    }

    protected void hideLoading() {
        // Also goes through runOnUiThread, so a hide posted from a background thread after a show
        // on that thread runs after the show.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    LogUtil.d(TAG, "doWithLoading hide");
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    protected LoadingDialog getLoadingDialog() {
        return mLoadingDialog;
    }

    protected void setLoadingText(String text) {
        mLoadingText = text;
    }

    /**
     * Uses the confirm1 string as the button label and this activity as the dialog owner.
     */
    protected void showConfirmDialog(String content) {
        showConfirmDialog(content, getString(R.string.confirm1));
    }

    protected void showConfirmDialog(String content, Activity activity) {
        showConfirmDialog(content, getString(R.string.confirm1), activity);
    }


    protected void showConfirmDialogWithCallBack(String tip, Activity activity,
                                                 BaseActivity.onDismissListener dismissListener) {
        showConfirmDialog(tip, getString(R.string.confirm1), activity, dismissListener);
    }

    protected void showConfirmDialog(String content, String buttonStr) {
        showConfirmDialog(content, buttonStr, BaseActivity.this);
    }


    /**
     * When a dialog is already open the activity argument is unused; the open dialog is kept and
     * only its text and button are updated, and an empty tip leaves the previous text in place.
     */
    protected void showConfirmDialog(String tip, String buttonText, Activity activity) {
        if (mCommonDialog == null) {
            int width = (int) getResources().getDimension(R.dimen.webdemen_300);
            mCommonDialog = buildDialog(activity, R.layout.dialog_common, width, WindowManager.LayoutParams.WRAP_CONTENT, false);
            mCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    mCommonDialog = null;
                }
            });
        }
        Window dialogContent = mCommonDialog.getWindow();

        TextView needBindPhone = (TextView) dialogContent.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(tip)) {
            needBindPhone.setText(tip);
        }

        TextView moreTime = (TextView) dialogContent.findViewById(R.id.tv_ok);
        moreTime.setText(buttonText);
        moreTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.dismiss();
            }
        });
    }


    /**
     * The dismiss listener is attached only when the dialog is created, so if another call's
     * dialog is still open the new listener is never called.
     */
    protected void showConfirmDialog(String tip, String buttonText, Activity activity, BaseActivity.onDismissListener listener) {
        if (mCommonDialog == null) {
            int width = (int) getResources().getDimension(R.dimen.webdemen_300);
            mCommonDialog = buildDialog(activity, R.layout.dialog_common, width, WindowManager.LayoutParams.WRAP_CONTENT, false);
            mCommonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    mCommonDialog = null;
                }
            });
        }
        Window dialogContent = mCommonDialog.getWindow();

        TextView needBindPhone = (TextView) dialogContent.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(tip)) {
            needBindPhone.setText(tip);
        }

        TextView moreTime = (TextView) dialogContent.findViewById(R.id.tv_ok);
        moreTime.setText(buttonText);
        moreTime.setTag(mCommonDialog);
        moreTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click arriving after the dialog was already dismissed and the
                // field cleared.
                if (mCommonDialog != null && mCommonDialog.isShowing()) {
                    mCommonDialog.dismiss();
                }

            }
        });
    }


    protected Dialog buildDialog(int layoutRes, int width, int height, boolean alignBottom) {
        return buildDialog(BaseActivity.this, layoutRes, width, height, alignBottom);
    }

    /**
     * alignBottom picks a BottomDialog with its own view; otherwise the layout is inflated with
     * this activity's inflater, whatever activity is passed, and wrapped in an AlertDialog.
     */
    protected Dialog buildDialog(Activity activity, int layoutRes, int width, int height, boolean alignBottom) {
        Dialog dialog;
        View dialogContent;
        if (alignBottom) {
            dialog = new BottomDialog(activity, layoutRes);
            dialogContent = ((BottomDialog) dialog).getView();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            dialogContent = LayoutInflater.from(BaseActivity.this).inflate(layoutRes, null, false);
            dialog = builder.create();
        }
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window is sized and given content; the transparent
        // background leaves only the layout's own background visible, and width is the caller's
        // pixel size, e.g. the truncated webdemen_300 dimension.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(width, height);
        dialogWindow.setContentView(dialogContent);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        // let the dialog take focus so its input fields can bring up the keyboard
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Asks for the soft keyboard to be shown when the dialog window gets focus.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }


    /**
     * Only Boolean values are put as extras; a value of another type is ignored and the activity
     * still starts without it.
     */
    protected void toActivity(Class<?> clz, String key, Object value) {
        Intent intent = new Intent(this, clz);
        if (!TextUtils.isEmpty(key) && value != null) {
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            }
        }
        startActivity(intent);
    }

    protected void toActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    protected void toActivity(Class<?> clz, boolean clearTask) {
        Intent intent = new Intent(this, clz);
        if (clearTask) {
            // Clears the current task, so Back from the new activity leaves the app instead of
            // returning here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    /**
     * Subclasses whose layout has no tv_title and title_divider must return false, or onCreate
     * fails to find them.
     */
    protected boolean hasTitleBar() {
        return true;
    }

    protected abstract int getLayoutId();
    /**
     * Returns the title text; null or empty hides the title view.
     */
    protected abstract String hasTitle();
    protected abstract boolean hasDivider();

    public interface onDismissListener {
        void onDismiss();
    }

    /**
     * Handles only DOWNLOAD_FINISH_ACTION: on success it builds the install intent for the APK
     * path from LoginRegisterHelper, using AppExitManager's current activity, and starts it from
     * this activity; a failed download is only logged, and nothing starts when there is no current
     * activity.
     */
    private class InnerLocalBoardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "action:", intent.getAction());
            if (intent.getAction().equals(DOWNLOAD_FINISH_ACTION)) {
                boolean result = intent.getBooleanExtra(DOWNLOAD_FINISH_RESULT, false);
                LogUtil.d(TAG, "onDownloadBackgroundEvent:" + (result ? "success" : "fail"));
                if (result && AppExitManager.getInstance().currentActivity() != null) {
                    startActivity(Utils.getInstallApkIntent(AppExitManager.getInstance().currentActivity(),
                            LoginRegisterHelper.getDownloadApkPath(getApplicationContext())));
                }
            }
        }
    }

}
