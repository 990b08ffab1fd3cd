/*
 * Builds the drawing toolbar from layout_button and routes its input. The eight tool buttons and
 * the three line-style rows share one onClick, which handles the color and line-style cases itself
 * and then forwards every tag string to the ClickListener. The color button opens and closes the
 * brush-style panel through showColorDialog, which also restores the line style saved under the
 * "paint" preference. Releasing a grid cell either applies one of nine resource colors or, for the
 * last three cells, opens the color picker. Picker changes are drawn as a circle icon, saved under
 * a colorN key and reported to the PenColorChangeListener.
 */
package com.zalmevik.hisenseboardapidemo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalmevik.hisenseboardapidemo.note.ColorPickerDefaultData;
import com.zalmevik.hisenseboardapidemo.note.ColorPickerView;
import com.zalmevik.hisenseboardapidemo.note.NoteMenuAdapter;
import com.zalmevik.hisenseboardapidemo.note.NoteMenuItem;
import com.zalmevik.hisenseboardapidemo.note.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * Drawing toolbar. Its brush-style panel holds the line-style choices, the color grid and the
 * custom color picker. A down touch outside the panel and the color button closes it.
 */
public class ButtonLayout extends ConstraintLayout implements View.OnClickListener {
    private AppCompatImageButton mToolbox_BtUndo;
    private AppCompatImageButton mToolbox_BtRedo;
    private AppCompatImageButton mToolbox_BtEraser;
    private AppCompatImageButton mToolbox_BtClear;
    private AppCompatImageButton mToolbox_BtColor;
    private AppCompatImageButton mToolbox_BtPen;
    private AppCompatImageButton mToolbox_BtSave;
    private AppCompatImageButton mToolbox_BtClose;
    private GridView mGridView;
    private ImageView mImgLinOne,mImgLinTwo,mImgLinThree;
    private View mViewLinOne,mViewLinTwo,mViewLinThree;
    private RelativeLayout mRelLinOne;
    private RelativeLayout mRelLinTwo;
    private RelativeLayout mRelLinThree;
    /**
     * Fill paint shared by every drawBitmap call; its color is overwritten on each call, so it
     * carries nothing from one icon to the next.
     */
    private Paint mPenColorPaint = new Paint();
    /**
     * Grid items built from the note_pen_color_costom array; a custom item's icon is replaced by a
     * drawn bitmap once the picker reports a color.
     */
    private ArrayList<NoteMenuItem> mPenColorList = new ArrayList<>();
    /**
     * Indexed directly by the touched grid position, so positions 0 to 8 map to pen_color_1 to
     * pen_color_9; entry 0 also gives the initial tint of the color button.
     */
    private int[] color_table_colorid = {R.color.pen_color_1, R.color.pen_color_2, R.color.pen_color_3,
            R.color.pen_color_4, R.color.pen_color_5, R.color.pen_color_6, R.color.pen_color_7, R.color.pen_color_8, R.color.pen_color_9};
    /**
     * Indexed by grid position minus 9: position 9 uses color0, 10 uses color1 and 11 uses color2.
     */
    private String[] customColorKey = {"color0","color1","color2"};
    private ClickListener mClickListener;
    private PenColorChangeListener mPenColorChangeListener;
    private NoteMenuAdapter mPenColorListAdapter;
    /**
     * Last released grid position; it is read only when the adapter is created, and at that point
     * it is still 0.
     */
    private int mColorIndex;
    private ColorPickerView colorPickerView;
    /**
     * Picker state for the current custom slot; it is replaced by the stored value each time a
     * custom cell is released, and it seeds the picker.
     */
    private ColorPickerDefaultData defaultcolor;
    private LinearLayout mBrushStyleLin;
    /**
     * Grid position of the custom cell being edited; the picker callback uses it to pick the item
     * to redraw and the preference key to write.
     */
    private int mCurrentPenColorIndex = 0;
    private static final String TAG = "ButtonLayout";


    // 关闭dialog
    public void closeDialog(MotionEvent event) {
        if (null != mBrushStyleLin) {
            // 如果dialog在显示
            if (mBrushStyleLin.getVisibility() == View.VISIBLE) {
                Rect rect = new Rect();
                // The global visible rect is in screen coordinates, which matches getRawX and
                // getRawY rather than the view-local getX and getY.
                mBrushStyleLin.getGlobalVisibleRect(rect);
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // 判断事件是否在dialog上发生，如果不是，关闭dialog
                if (!rect.contains(x, y)) {
                    // showColorDialog toggles, so calling it while the panel is visible hides the
                    // panel, sets the color button to unselected and the pen button to selected.
                    showColorDialog();
                }
            }
        }
    }

    /**
     * The three line-style values equal the tag strings set on the rows in init, which is how
     * onClick's switch recognizes those rows.
     */
    @StringDef({Type.UNDO, Type.REDO, Type.PEN, Type.ERASER, Type.CLEAR, Type.SAVE, Type.COLOR, Type.CLOSE, Type.LINONE, Type.LINTWO, Type.LINTHREE})
    public @interface Type {
        String UNDO = "undo";
        String REDO = "redo";
        String PEN = "pen";
        String ERASER = "eraser";
        String CLEAR = "clear";
        String SAVE = "save";
        String COLOR = "color";
        String CLOSE = "close";
        String LINONE = "mRelLinOne";
        String LINTWO = "mRelLinTwo";
        String LINTHREE = "mRelLinThree";
    }

    public interface ClickListener {
        void onClick(@Type String type);
    }

    public interface PenColorChangeListener {
        void onPenColorChangeListener(int color);
    }

    public ButtonLayout(Context context) {
        this(context, null);
    }

    public ButtonLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as root has to come first, because the children looked up below
        // exist only after inflation.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_button, this);
        mToolbox_BtUndo = findViewById(R.id.bt_undo);
        mToolbox_BtRedo = findViewById(R.id.bt_redo);
        mToolbox_BtEraser = findViewById(R.id.bt_eraser);
        mToolbox_BtClear = findViewById(R.id.bt_clear);
        mToolbox_BtColor = findViewById(R.id.bt_color);
        mToolbox_BtPen = findViewById(R.id.bt_pen);
        mToolbox_BtSave = findViewById(R.id.bt_save);
        mToolbox_BtClose = findViewById(R.id.bt_close);
        mBrushStyleLin = findViewById(R.id.brush_style_lin);
        //阻断点击事件传递
        mBrushStyleLin.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !false;
            }
        });
        mImgLinOne = findViewById(R.id.img_lin_one);
        mImgLinTwo = findViewById(R.id.img_lin_two);
        mImgLinThree = findViewById(R.id.img_lin_three);
        mViewLinOne = findViewById(R.id.view_lin_one);
        mViewLinTwo = findViewById(R.id.view_lin_two);
        mViewLinThree = findViewById(R.id.view_lin_three);
        mRelLinOne = findViewById(R.id.rel_lin_one);
        mRelLinTwo = findViewById(R.id.rel_lin_two);
        mRelLinThree = findViewById(R.id.rel_lin_three);
        mGridView = findViewById(R.id.pen_color_list);
        colorPickerView = findViewById(R.id.dialog_pickcolorview);
        // onClick casts each tag to String and switches on it, so every view registered with this
        // listener needs one of these String tags.
        mToolbox_BtUndo.setTag(ButtonLayout.Type.UNDO);
        mToolbox_BtRedo.setTag(ButtonLayout.Type.REDO);
        mToolbox_BtEraser.setTag(ButtonLayout.Type.ERASER);
        mToolbox_BtClear.setTag(ButtonLayout.Type.CLEAR);
        mToolbox_BtColor.setTag(ButtonLayout.Type.COLOR);
        mToolbox_BtPen.setTag(ButtonLayout.Type.PEN);
        mToolbox_BtSave.setTag(ButtonLayout.Type.SAVE);
        mToolbox_BtClose.setTag(ButtonLayout.Type.CLOSE);
        mRelLinOne.setTag("mRelLinOne");
        mRelLinTwo.setTag("mRelLinTwo");
        mRelLinThree.setTag("mRelLinThree");
        mToolbox_BtUndo.setOnClickListener(this);
        mToolbox_BtRedo.setOnClickListener(this);
        mToolbox_BtEraser.setOnClickListener(this);
        mToolbox_BtClear.setOnClickListener(this);
        mToolbox_BtColor.setOnClickListener(this);
        mToolbox_BtPen.setOnClickListener(this);
        mToolbox_BtSave.setOnClickListener(this);
        mToolbox_BtClose.setOnClickListener(this);
        mRelLinOne.setOnClickListener(this);
        mRelLinTwo.setOnClickListener(this);
        mRelLinThree.setOnClickListener(this);
        // Prepares the icon paint and the grid, hides the panel, starts in pen mode and tints the
        // color button with the first predefined color.
        defaultcolor = new ColorPickerDefaultData();
        initPenColorPaint();
        setGridViewListListener();
        mBrushStyleLin.setVisibility(View.GONE);
        setPenButtonSelect(true);
        setColorButtonSelect(false);
        setEraserButtonSelect(false);
        setPenColor(getResources().getColor(color_table_colorid[0]));
    }

    // Initializes the paint used to draw pen color icons
    private void initPenColorPaint() {
        mPenColorPaint.setAntiAlias(true);
        mPenColorPaint.setStyle(Paint.Style.FILL);
        mPenColorPaint.setStrokeWidth(20F);
        mPenColorPaint.setDither(true);
        mPenColorPaint.setStrokeJoin(Paint.Join.ROUND);
        mPenColorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    // Sets up the drawing color selection grid
    private void setGridViewListListener() {
        // Each array entry is read as a resource id, with 0 used when an entry has none; the
        // TypedArray is recycled once the ids are copied into items.
        TypedArray res = getContext().getResources().obtainTypedArray(R.array.note_pen_color_costom);
        mPenColorList.clear();
        for (int i = 0; i < res.length(); i++) {
            NoteMenuItem item = new NoteMenuItem(res.getResourceId(i, 0));
            mPenColorList.add(item);
        }
        res.recycle();
        mPenColorListAdapter = new NoteMenuAdapter(getContext(), mPenColorList);
        mPenColorListAdapter.setPosition(mColorIndex);
        mGridView.setAdapter(mPenColorListAdapter);
        mPenColorListAdapter.setItemOnTouchListener(new NoteMenuAdapter.ItemOnTouchListener() {
            @Override
            public void onItemTouchListener(int position, int event, View v) {
                // ACTION_DOWN is ignored and the choice is committed on release or cancel, so a
                // cancelled gesture still selects the cell.
                switch (event) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mColorIndex = position;
                        // 自定义颜色
                        if (position >= mPenColorList.size() - 3) {
                            mCurrentPenColorIndex = position;
                            // Reads the saved picker state for this slot, passing the current
                            // defaultcolor as the default argument.
                            defaultcolor = (ColorPickerDefaultData)SharedPreferencesUtil.getData(customColorKey[mCurrentPenColorIndex-9],defaultcolor);
                            showCustomColorView();
                        }
                        // 预定义颜色
                        else {
                            // A predefined cell looks up its color at the same index, then the
                            // adapter is given the new position and refreshed so the highlight
                            // moves.
                            mPenColorListAdapter.setClick(v, position);
                            int colorid = color_table_colorid[position];
                            int mPanColor = getResources().getColor(colorid);
                            // setPenColorChangeListener must have been called before any cell is
                            // released, because the listener is called here without a null check.
                            mPenColorChangeListener.onPenColorChangeListener(mPanColor);
                            mPenColorListAdapter.setPosition(position);
                            mPenColorListAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
    }

    /*
     * Shows the custom color panel
     */
    private  void showCustomColorView(){
        // Sizes the panel to 660 by 224 pixels to make room for the picker; LayoutParams sizes are
        // raw pixels and are not scaled for density.
        ViewGroup.LayoutParams params = mBrushStyleLin.getLayoutParams();
        params.height = 224;
        params.width = 660;
        mBrushStyleLin.setLayoutParams(params);
        if (colorPickerView.getVisibility() != View.VISIBLE)
            colorPickerView.setVisibility(View.VISIBLE);
        colorPickerView.init(defaultcolor);
        // The callback reads mCurrentPenColorIndex when it fires, so changes go to the custom slot
        // that was opened most recently.
        colorPickerView.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, ColorPickerDefaultData defaultData) {
                Bitmap colorbitmap =  drawBitmap(color);
                NoteMenuItem item = mPenColorList.get(mCurrentPenColorIndex);
                // Clears the resource icon id and stores the drawn circle as the item's bitmap,
                // then moves the grid highlight to this slot.
                item.setItemsIcon(-1);
                item.setItemBitmap(colorbitmap);
                mPenColorListAdapter.setPosition(mCurrentPenColorIndex);
                mPenColorListAdapter.notifyDataSetChanged();
                mPenColorChangeListener.onPenColorChangeListener(color);

                // Each change is saved at once, so reopening the slot restores the last picked
                // state through the read in the grid listener.
                SharedPreferencesUtil.putData(customColorKey[mCurrentPenColorIndex-9],defaultData);
            }
        });

        colorPickerView.initDefaultColor(defaultcolor);
        colorPickerView.invalidate();
    }

    @Override
    public void onClick(View v) {
        String btnType = (String) v.getTag();
        // Only the color button and the three line rows are handled here; every other type goes
        // straight to the listener below.
        switch (btnType) {
            case Type.COLOR:
                showColorDialog();
                break;
            case Type.LINONE:
                // The chosen line style is saved as "1", "2" or "3" under "paint", which
                // showColorDialog reads to restore the highlight; setBackground first resets all
                // three rows before the chosen one is marked.
                SharedPreferencesUtil.putData("paint","1");
                setBackground();
                mImgLinOne.setVisibility(VISIBLE);
                mViewLinOne.setBackgroundResource(R.drawable.shap_1_pressed);
                break;
            case Type.LINTWO:
                SharedPreferencesUtil.putData("paint","2");
                setBackground();
                mImgLinTwo.setVisibility(VISIBLE);
                mViewLinTwo.setBackgroundResource(R.drawable.shap_2_pressed);
                break;
            case Type.LINTHREE:
                SharedPreferencesUtil.putData("paint","3");
                setBackground();
                mImgLinThree.setVisibility(VISIBLE);
                mViewLinThree.setBackgroundResource(R.drawable.shap_3_pressed);
                break;
        }

        // Every click is forwarded after local handling, including the color and line-style
        // clicks, so the listener also receives the row tags.
        if (null != mClickListener) {
            mClickListener.onClick(btnType);
        }
    }

    /**
     * Resets the three line rows to their unpressed shapes and hides their check images; the
     * callers then mark the chosen row.
     */
    private void setBackground() {
        mViewLinOne.setBackgroundResource(R.drawable.shap_1);
        mViewLinTwo.setBackgroundResource(R.drawable.shap_2);
        mViewLinThree.setBackgroundResource(R.drawable.shap_3);
        mImgLinOne.setVisibility(GONE);
        mImgLinTwo.setVisibility(GONE);
        mImgLinThree.setVisibility(GONE);
    }

    /**
     * Toggles the panel. When it is hidden, this shows it, selects the color and pen buttons and
     * restores the saved line style. When it is visible, this hides it and deselects the color
     * button. The eraser button is left unselected either way.
     */
    private void showColorDialog() {
        Log.e(TAG, "showColorDialog: " + mBrushStyleLin.getVisibility());
        if (mBrushStyleLin.getVisibility() == View.GONE) {
                setColorButtonSelect(true);
                setEraserButtonSelect(false);
                setPenButtonSelect(true);
                mBrushStyleLin.setVisibility(View.VISIBLE);
                String data = (String) SharedPreferencesUtil.getData("paint","");
                // A missing or empty preference falls back to style 1, and a value other than "1"
                // to "3" marks no row.
                if (data != null && !data.equals("")) {
                    if (data.equals("1")) {
                        mImgLinOne.setVisibility(VISIBLE);
                        mViewLinOne.setBackgroundResource(R.drawable.shap_1_pressed);
                    } else if (data.equals("2")) {
                        mImgLinTwo.setVisibility(VISIBLE);
                        mViewLinTwo.setBackgroundResource(R.drawable.shap_2_pressed);
                    } else if (data.equals("3")) {
                        mImgLinThree.setVisibility(VISIBLE);
                        mViewLinThree.setBackgroundResource(R.drawable.shap_3_pressed);
                    }
                } else {
                    mImgLinOne.setVisibility(VISIBLE);
                    mViewLinOne.setBackgroundResource(R.drawable.shap_1_pressed);
                }
        } else {
            mBrushStyleLin.setVisibility(View.GONE);
            setColorButtonSelect(false);
            setEraserButtonSelect(false);
            setPenButtonSelect(true);
        }
    }

    public void setColorButtonSelect(boolean selected) {
        if (selected) {
            mToolbox_BtColor.setBackground(getResources().getDrawable(R.drawable.shape_color_blue, null));
        } else {
            mToolbox_BtColor.setBackground(getResources().getDrawable(R.drawable.shape_color_white, null));
        }
    }

    public void setPenButtonSelect(boolean selected) {
        if (selected) {
            mToolbox_BtPen.setImageDrawable(getResources().getDrawable(R.drawable.btn_pen_green, null));
        } else {
            mToolbox_BtPen.setImageDrawable(getResources().getDrawable(R.drawable.btn_pen_white, null));
        }
    }

    public void setEraserButtonSelect(boolean selected) {
        if (selected) {
            mToolbox_BtEraser.setImageDrawable(getResources().getDrawable(R.drawable.btn_eraser_normal_green, null));
        } else {
            mToolbox_BtEraser.setImageDrawable(getResources().getDrawable(R.drawable.btn_eraser_normal_white, null));
        }
    }

    public void setPenColor(int color) {
        // Tints the drawable the color button currently holds, so the toolbar shows the active pen
        // color.
        mToolbox_BtColor.getDrawable().setTint(color);
    }

    // 画指定颜色的圆
    private Bitmap drawBitmap(int color) {

        // The bitmap is 38 by 38 pixels and the circle has radius 19 at (19, 19), so the filled
        // circle touches all four edges.
        Bitmap icon_bitmap = Bitmap.createBitmap(38, 38, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon_bitmap);
        mPenColorPaint.setColor(color);
        canvas.drawCircle(19, 19, 19, mPenColorPaint);
        return icon_bitmap;
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public void setPenColorChangeListener(PenColorChangeListener listener) {
        mPenColorChangeListener = listener;
    }


    /**
     * A down touch outside the open panel and the color button closes it, and the event is still dispatched, so it also
     * reaches the view under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != mBrushStyleLin) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (mBrushStyleLin.getVisibility() == View.VISIBLE) {
                    Rect rect = new Rect();
                    mBrushStyleLin.getGlobalVisibleRect(rect);
                    int x = (int) ev.getRawX();
                    int y = (int) ev.getRawY();
                    // Presses on the color button are excluded, so its own click opens or closes
                    // the panel once instead of being closed here and then reopened by onClick.
                    Rect colorRect = new Rect();
                    mToolbox_BtColor.getGlobalVisibleRect(colorRect);
                    if (!rect.contains(x, y) && !colorRect.contains(x, y)) {
                        showColorDialog();
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
