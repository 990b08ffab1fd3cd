/*
 * Shows a small window with a grid of pen colour swatches and reports the pick to a callback. The
 * constructors store the callback. onCreate sets the window attributes from getParams, loads the
 * layout, fills colorList from color_table and gives it to ColorAdpter. A click reads the same
 * list by position and passes that id to the callback. Picking does not close the dialog.
 */
package com.zalmevik.hisenseboardapidemo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalmevik.hisenseboardapidemo.R;

import java.util.ArrayList;
import java.util.List;

public class PenColorDialog extends Dialog {
	Context mContext;
	private GridView mGridView;
	private List<Integer> colorList = new ArrayList<Integer>();

	public PenColorDialog(Activity context, PenColorClickCallback callback) {
		super(context, R.style.dialog_style);
		this.mContext = context;
		mPenColorClickCallback = callback;
	}
	public PenColorDialog(Context context, PenColorClickCallback callback) {
		super(context, R.style.dialog_style);
		this.mContext = context;
		mPenColorClickCallback = callback;
	}
	private int color_table[] = { R.color.note_pencolor_white,
			R.color.note_pencolor_red}; // 白 ，红

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setAttributes(getParams());
		setContentView(R.layout.dialog_pencolor);
		mGridView = (GridView) findViewById(R.id.pen_color_table1);

		// Cleared first so the list holds just the two entries of color_table, even if onCreate
		// runs again.
		colorList.clear();
		for (int i = 0; i < color_table.length; i++) {
			colorList.add(color_table[i]);
		}

        // Each swatch view is created at 42 by 42 pixels.
        ColorAdpter adpter = new ColorAdpter(mContext, colorList,42,42);
		mGridView.setAdapter(adpter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
				// This is the colour resource id from color_table, not a resolved ARGB value, so
				// the receiver must resolve it.
				int color = colorList.get(position);
				if (mPenColorClickCallback != null) {
					mPenColorClickCallback.onClickColor(color);
				}
			}
		});
	}


	private WindowManager.LayoutParams getParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT; // 弹窗的宽
		params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 弹窗的高
		// Uses a system-level window type instead of the default application dialog type.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.format = PixelFormat.TRANSLUCENT; // 背景透明
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// A dim amount of zero makes FLAG_DIM_BEHIND darken nothing.
		params.dimAmount = 0;
		params.gravity = Gravity.LEFT | Gravity.BOTTOM;
		// With LEFT and BOTTOM gravity these are offsets from the screen's left and bottom edges:
		// 710 pixels right, 70 pixels up.
		params.x = 710;
		params.y = 70;
		return params;
	}

	PenColorClickCallback mPenColorClickCallback;

	public interface PenColorClickCallback {
		public void onClickColor(int color);
	}
}
