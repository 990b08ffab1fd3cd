/*
 * Shows short or long toast messages only when AppExitManager.isTopActivity returns true for this
 * app's package. Each toast is built and shown on the main thread through
 * TaskService.postTaskInMain. A static SoftReference keeps the last shown toast so the next one
 * cancels it first. errorToast turns an error code into a string resource through
 * RtcErrorHandler.error2String before showing it.
 */
package com.zalmevik.conference.engine.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;

import java.lang.ref.SoftReference;

/**
 * Toast提示类
 */
public class ToastUtil {

    private static final String TAG = ToastUtil.class.getSimpleName();
    private static volatile ToastUtil instance;
    /**
     * Shared by all calls and written only inside posted main-thread tasks; being soft, it may be
     * cleared, in which case the earlier toast is not cancelled.
     */
    private static SoftReference<Toast> softReference;
    /**
     * Sentinel meaning keep Toast's default position; a caller passing -1 as gravity gets that
     * default too.
     */
    private static final int NO_GRAVITY = -1 ;

    /**
     * ToastUtil has no instance fields; the single instance only gives the posted tasks a receiver
     * for the private showPhoneToast methods.
     */
    public static ToastUtil getInstance() {
        if (instance == null) {
            synchronized (ToastUtil.class) {
                instance = new ToastUtil();
            }
        }

        return instance;
    }

    public static void toast(final Context context, final String msg, final boolean isLongTime) {
        // The top-activity check runs on the calling thread before posting; if it fails, nothing
        // is queued.
        if (!AppExitManager.getInstance().isTopActivity(context, BaseUtil.getPkgName())){
            return;
        }
        TaskService.getInstance().postTaskInMain(new Runnable() {
            @Override
            public void run() {
                getInstance().showPhoneToast(context,msg,isLongTime);
            }
        });
    }

    public static void toastOnGravityWithXYOffset(final Context context, final String msg, final boolean isLongTime,
            final int gravity, final int xOffset, final int yOffset) {
        if (!AppExitManager.getInstance().isTopActivity(context, BaseUtil.getPkgName())){
            return;
        }
        TaskService.getInstance().postTaskInMain(new Runnable() {
            @Override
            public void run() {
                getInstance().showPhoneToast(context,msg,isLongTime,gravity,xOffset,yOffset);
            }
        });
    }

    private void showPhoneToast(Context context, String msg, boolean isLongTime) {
        showPhoneToast(context, msg, isLongTime, NO_GRAVITY, 0, 0);
    }

    private void showPhoneToast(Context context, String msg, boolean isLongTime,
            int gravity, int xOffset, int yOffset) {
        // A null context or an empty message shows nothing and leaves any earlier toast in place.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        LogUtil.i(TAG,"show:",",softReference:",softReference);
        // 先取消上一个还在显示的Toast
        if (softReference != null && softReference.get() != null) {
            softReference.get().cancel();
            LogUtil.i(TAG,"softReference.get():",softReference.get());
        }
        // Made through makeText so setText has a text view to fill; duration and text are set
        // afterwards from the arguments.
        Toast toast = Toast.makeText(context,"", Toast.LENGTH_SHORT);
        toast.setDuration(isLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setText(msg);
        if (gravity != NO_GRAVITY) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
        // Saved only after show, for the next call to cancel.
        softReference = new SoftReference<>(toast);
    }

    public static void errorToast(Context context, int errCode) {
        if (!AppExitManager.getInstance().isTopActivity(context, BaseUtil.getPkgName())){
            return;
        }
        // 错误码115在网络不可用时不提示
        if (errCode == 115 && !NetworkUtil.isNetWorkAvailable(context)) {
            return;
        }
        // Only a positive resource id is shown; 0 or less drops the error. The text is resolved on
        // the calling thread with the caller's context.
        int res = RtcErrorHandler.error2String(errCode);
        if (res > 0) {
            final String errorText = context.getString(res);
            TaskService.getInstance().postTaskInMain(new Runnable() {
                @Override
                public void run() {
                    getInstance().showPhoneToast(context, errorText, false);
                }
            });
        }
    }
}
