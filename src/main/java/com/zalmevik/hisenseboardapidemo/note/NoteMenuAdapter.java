/*
 * Turns a list of NoteMenuItem entries into icon views for a note menu, framing one selected
 * position differently and drawing saved custom colors as filled circles. getView reads each row's
 * icon resource or bitmap, plus any color list stored under a key built from the position. It then
 * tags the icon with its position and attaches one shared touch listener. That listener dims or
 * restores color-drawable icons and counts active touches in touchingNum. It forwards an event to
 * the registered ItemOnTouchListener only when the updated count is zero and the action is not a
 * cancel.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalmevik.hisenseboardapidemo.R;

import java.util.ArrayList;
import java.util.List;

public class NoteMenuAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list itself rather than a copy, and getCount and getView read it live, so
     * positions must stay within its size.
     */
    public ArrayList<NoteMenuItem> mNoteMenuItems;
    /**
     * Scratch list cleared and refilled for every row drawn in getView.
     */
    private List<ColorPickerDefaultData> mColorPickerDefaultDatas = new ArrayList<>();
    private ItemOnTouchListener mItemOnTouchListener;
    private Context mContext;
    /**
     * Touches currently down across all icons, counted here because every row shares one listener;
     * it is clamped at zero.
     */
    private int touchingNum = 0;
    /**
     * One Paint shared by every generated circle; drawBitmap sets its color before each draw.
     */
    private Paint mPenColorPaint = new Paint();
    /**
     * Index drawn with the selected frame; it starts at the first item.
     */
    private int mPosition = 0;

    public NoteMenuAdapter(Context context, ArrayList<NoteMenuItem> noteMenuItems) {
        mInflater = LayoutInflater.from(context);
        mNoteMenuItems = noteMenuItems;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mNoteMenuItems.size();
    }

    @Override
    public NoteMenuItem getItem(int position) {
        return mNoteMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the index; the frames change when the list next calls getView, for example after
     * notifyDataSetChanged.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Reuses a recycled row through its ViewHolder tag, or inflates a new row and caches its three
     * image views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteMenuAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new NoteMenuAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.note_menu_item_layout, parent, false);
            viewHolder.mIcon = convertView.findViewById(R.id.apps_icon);
            viewHolder.mImageView = convertView.findViewById(R.id.apps_icon_img);
            viewHolder.mCustomImg = convertView.findViewById(R.id.custom_icon_img);
            // Runs each time a row is inflated; every call applies the same settings, so repeat
            // calls only reapply them.
            initPenColorPaint();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NoteMenuAdapter.ViewHolder) convertView.getTag();
        }
        // The selected position gets pen_color_stroke4 and every other row gets pen_color_stroke3,
        // so recycled rows never keep a stale frame.
        if (mPosition==position){
            viewHolder.mImageView.setBackgroundResource(R.drawable.pen_color_stroke4);
        }else {
            viewHolder.mImageView.setBackgroundResource(R.drawable.pen_color_stroke3);
        }
        // Saved custom colors are stored per slot, starting at item 9
        mColorPickerDefaultDatas.clear();
        // The list is reloaded on every getView call, and below item 9 the key is negative, for
        // example "color-3" at position 6.
        mColorPickerDefaultDatas.addAll(SharedPreferencesUtil.getListData("color" + (position - 9), ColorPickerDefaultData.class));
        // An icon id of -1 marks an item that shows its own bitmap instead of a drawable resource.
        if (mNoteMenuItems.get(position).getItemsIcon() == -1) {
            viewHolder.mIcon.setImageBitmap(mNoteMenuItems.get(position).getItemBitmap());
            viewHolder.mCustomImg.setVisibility(View.VISIBLE);
        } else {
            if (mColorPickerDefaultDatas.size() > 0) {
                // Positions 9, 10 and 11 use the first saved entry's color, drawn as a 38-pixel
                // circle.
                if (position == 9) {
                    // Each custom slot's key holds that slot's one saved entry.
                    Bitmap bitmap = drawBitmap(mColorPickerDefaultDatas.get(0).getDefaultColor());
                    viewHolder.mIcon.setImageBitmap(bitmap);
                    viewHolder.mCustomImg.setVisibility(View.VISIBLE);
                } else if (position == 10) {
                    if (mColorPickerDefaultDatas.size() > 0) {
                        Bitmap bitmap = drawBitmap(mColorPickerDefaultDatas.get(0).getDefaultColor());
                        viewHolder.mIcon.setImageBitmap(bitmap);
                        viewHolder.mCustomImg.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mIcon.setImageResource(mNoteMenuItems.get(position).getItemsIcon());
                        viewHolder.mCustomImg.setVisibility(View.GONE);
                    }
                } else if (position == 11) {
                    if (mColorPickerDefaultDatas.size() > 0) {
                        Bitmap bitmap = drawBitmap(mColorPickerDefaultDatas.get(0).getDefaultColor());
                        viewHolder.mIcon.setImageBitmap(bitmap);
                        viewHolder.mCustomImg.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mIcon.setImageResource(mNoteMenuItems.get(position).getItemsIcon());
                        viewHolder.mCustomImg.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no saved colors, the item's resource icon is shown and the custom marker is
                // hidden.
                viewHolder.mIcon.setImageResource(mNoteMenuItems.get(position).getItemsIcon());
                viewHolder.mCustomImg.setVisibility(View.GONE);
            }
        }
        // The position tag lets the shared touch listener report which item was touched.
        viewHolder.mIcon.setTag(position);
        viewHolder.mIcon.setOnTouchListener(onTouchListener);
        return convertView;
    }


    /**
     * Sets a filled, anti-aliased style; the stroke width, join and cap have no effect on filled
     * shapes.
     */
    private void initPenColorPaint() {
        mPenColorPaint.setAntiAlias(true);
        mPenColorPaint.setStyle(Paint.Style.FILL);
        mPenColorPaint.setStrokeWidth(20);
        mPenColorPaint.setDither(true);
        mPenColorPaint.setStrokeJoin(Paint.Join.ROUND);
        mPenColorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Draws a circle of radius 19 centred at (19, 19) on a new transparent 38x38 bitmap, so it
     * touches all four edges; each call makes a new bitmap.
     */
    private Bitmap drawBitmap(int color) {
        final int width = 38;
        final int height = 38;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mPenColorPaint.setColor(color);
        canvas.drawCircle(width / 2, height / 2, width / 2, mPenColorPaint);
        return bitmap;
    }

    public final class ViewHolder {
        public ImageView mIcon;
        public ImageView mImageView;
        public ImageView mCustomImg;
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView imageView = (ImageView) v;
            if (imageView != null) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (imageView.getDrawable() instanceof ColorDrawable) {
                        // 76 of 255 is about 30% opacity, which dims color-drawable icons while
                        // pressed.
                        imageView.setImageAlpha(76);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    if (imageView.getDrawable() instanceof ColorDrawable) {
                        imageView.setImageAlpha(255);
                    } else {
                        // Other drawables have any color filter cleared on release instead.
                        imageView.setColorFilter(null);
                    }
                }
                // Count fingers on the menu; only report once no touch is active
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchingNum++;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    touchingNum--;
                }
                // Keeps an UP or CANCEL without a matching DOWN on these icons from driving the
                // count negative.
                if (touchingNum < 0) {
                    touchingNum = 0;
                }
                Log.i("NoteMenuAdapter", "**************touchingNum=" + touchingNum);

                Log.i("NoteMenuAdapter", "mItemOnTouchListener: " + mItemOnTouchListener + "ActionMask:" + event.getActionMasked());
                // Example: two fingers down give 2, the first UP gives 1 and is not reported, and
                // the second UP gives 0 and is reported. A DOWN always leaves the count at 1 or
                // more, so it is never forwarded.
                if (mItemOnTouchListener != null && event.getActionMasked() != MotionEvent.ACTION_CANCEL &&
                        touchingNum == 0
                ) {
                    Log.i("NoteMenuAdapter", "**************touchingTest=");
                    // The tag is the Integer position set in getView.
                    mItemOnTouchListener.onItemTouchListener((int) imageView.getTag(), event.getActionMasked(), imageView);
                }
            }
            // Returning true consumes each event, so the icon keeps receiving the rest of the
            // gesture.
            return true;
        }
    };

    /**
     * Restores the released look of the apps_icon inside v, the same way the listener's UP branch
     * does.
     */
    public void setClick(View v, int tag) {
        ImageView imageView = (ImageView) v.findViewById(R.id.apps_icon);
        if (imageView != null) {
            if (imageView.getDrawable() instanceof ColorDrawable) {
                imageView.setImageAlpha(255);
            } else {
                imageView.setColorFilter(null);
            }
        }
    }

    public void setItemOnTouchListener(ItemOnTouchListener itemOnTouchListener) {
        mItemOnTouchListener = itemOnTouchListener;
    }

    /**
     * Receives the touched item's position, the masked action and the icon view.
     */
    public interface ItemOnTouchListener {
        void onItemTouchListener(int tag, int action, View v);
    }
}
