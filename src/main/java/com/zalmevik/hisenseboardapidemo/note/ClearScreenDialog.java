/*
 * Asks for confirmation in a centred window with OK and cancel text views that act on raw touch
 * events instead of clicks. Touching cancel only closes the dialog. Releasing on OK calls the
 * callback and then closes it. Each close is posted through a Handler, so it runs after the
 * current touch event has finished dispatching.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmevik.hisenseboardapidemo.R;

public class ClearScreenDialog extends Dialog {
	Context mContext;
	private TextView bt_ok, bt_cancel;
	ClearScreenClickCallback mClickCallback;

	public ClearScreenDialog(Activity context, ClearScreenClickCallback callback) {
		super(context, R.style.DialogTheme);
		this.mContext = context;
		mClickCallback = callback;
	}

	public ClearScreenDialog(Context context, ClearScreenClickCallback callback) {
		super(context, R.style.DialogTheme);
		this.mContext = context;
		mClickCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setAttributes(getParams());
		setContentView(R.layout.clearcreen_dialog);
		bt_ok = (TextView) findViewById(R.id.clsc_bt_ok);
		bt_cancel = (TextView) findViewById(R.id.clsc_bt_cancel);

		// Both views must be focusable in touch mode, or requestFocus below would not move focus
		// while the screen is being touched.
		bt_cancel.setFocusable(true);
		bt_cancel.setFocusableInTouchMode(true);

		bt_ok.setFocusable(true);
		bt_ok.setFocusableInTouchMode(true);

		bt_cancel.requestFocus();
		bt_cancel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacts to every action, ACTION_DOWN included, so the first contact already
				// queues a close and each later event of the gesture queues another.
				Handler handler = new Handler();
				handler.post(new Runnable() {

					@Override
					public void run() {
						dismiss();
					}
				});
				// Consuming the event keeps any click handling on the view from running.
				return true;
			}
		});

		bt_ok.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v,  MotionEvent event) {
				// The callback runs once, on the release, before the dismiss is queued, while the
				// dialog is still showing.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mClickCallback != null) {
						mClickCallback.onClick();
					}
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
				}
				// Returning true for ACTION_DOWN as well is what keeps the rest of the gesture,
				// and so ACTION_UP, coming to this listener.
				return true;
			}
		});
	}

	private WindowManager.LayoutParams getParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT; // 弹窗的宽
		params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 弹窗的高
		params.format = PixelFormat.TRANSLUCENT; // 背景透明
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0;
		// No window type or offsets here, so the dialog sits in the middle of the screen.
		params.gravity = Gravity.CENTER;
		return params;
	}

	public interface ClearScreenClickCallback {
		public void onClick();
	}
}
