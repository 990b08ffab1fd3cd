/*
 * Runs a full-screen drawing board as an activity and serves as the UI end of a MainPresenter.
 * onCreate sizes the presenter's bitmaps from the display and reads the room and server values
 * from the launch bundle. It then calls addWindowDrawView, which inflates the toolbox layout, adds
 * it to the WindowManager (with a background image for the WhiteBoard type), and calls attatchUIs
 * to link this activity and the DrawView to the presenters and start the message client. Toolbar
 * buttons, the colour grid and the page arrows pass user actions through mCallBack, the callback
 * stored by setCallback; onCreate uses it right after addWindowDrawView, so it must be set by
 * then. Page changes from the presenter return through a PagePresenter callback, and onDestroy
 * removes every window view and detaches.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmevik.boardapi.presenter.MainPresenter;
import com.zalmevik.boardapi.presenter.PagePresenter;
import com.zalmevik.hisenseboardapidemo.BitmapProcess;
import com.zalmevik.hisenseboardapidemo.DrawView;
import com.zalmevik.hisenseboardapidemo.R;
import com.zalmevik.hisenseboardapidemo.SDCardUtil;
import com.zalmevik.hisenseboardapidemo.dialog.PenColorDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoteViewManager extends AppCompatActivity implements MainPresenter.MainUi {
    /**
     * Set only through setCallback. Most click handlers check it for null, but onCreate, the three
     * width rows and the colour picker listener call it directly.
     */
    private MainPresenter.MainPresenterUiCallBack mCallBack;
    /**
     * Static, so it holds the most recently created instance. getContext returns it to other
     * classes, and it is replaced on every onCreate.
     */
    private static Context mContext = null;
    private WindowManager mWindowManager = null;
    private ConstraintLayout mtoolBoxlayout = null;
    private AppCompatImageButton mToolbox_BtUndo, mToolbox_BtRedo, mToolbox_BtEraser, mToolbox_BtClear, mToolbox_BtColor, mToolbox_BtPen, mToolbox_BtSave, mToolbox_BtClose;
    private PenColorDialog mPenColorDialog = null;
    private List<Integer> colorList = new ArrayList<>();
    private int[] color_table = {
            R.drawable.pen_color_1,
            R.drawable.pen_color_2,
            R.drawable.pen_color_3,
            R.drawable.pen_color_4,
            R.drawable.pen_color_5,
            R.drawable.pen_color_6
    };

    /**
     * Nine colour resources. Index 0 is the starting pen colour, and preset grid positions index
     * this array directly, so there can be at most nine preset entries.
     */
    private int[] color_table_colorid = {
            R.color.pen_color_1,
            R.color.pen_color_2,
            R.color.pen_color_3,
            R.color.pen_color_4,
            R.color.pen_color_5,
            R.color.pen_color_6,
            R.color.pen_color_7,
            R.color.pen_color_8,
            R.color.pen_color_9
    };

    private PenColorDialog.PenColorClickCallback penColorClickCallback;
    ClearScreenDialog.ClearScreenClickCallback pClickCallback;
    private ClearScreenDialog mClearScreenDialog = null;
    /**
     * Tracks whether the clear dialog is open so the clear button can toggle it. The dismiss
     * listener resets it when the dialog closes by other means.
     */
    private boolean isClearDialogShow = false;
    private final String typeName1 = "WhiteBoard";
    private final String typeName2 = "CommentBoard";
    private ImageView mPenToolPenBtnTest, mPenToolEraserBtnTest, mCloseBtnTest;
    private FrameLayout mPenToolPenBtnTestLayout, mPenToolEraserBtnTestLayout, mCloseBtnTestLayout;
    /**
     * Static so it can be reached as NoteViewManager.drawView. It is set in initDrawView and
     * nulled in removeWindowDrawView.
     */
    private static DrawView drawView;
    private ImageButton mFloatBtnBak;
    private ArrayList<NoteMenuItem> mPenColorList = new ArrayList<>();
    private ArrayList<NoteMenuItem> mPenColorList1 = new ArrayList<>();
    private NoteMenuAdapter mPenColorListAdapter;
    private NoteMenuAdapter mPenColorListAdapter1;
    /**
     * Grid position of the colour slot last tapped. Custom slots map to preference keys by
     * subtracting 9 from this value.
     */
    private int mCurrentPenColorIndex = 0;
    private Paint mPenColorPaint = new Paint();
    /**
     * A new presenter is created in each onCreate, so getMainPresenter always returns the one
     * belonging to the latest instance.
     */
    private static MainPresenter mMainPresenter;
    private RelativeLayout mDrawViewLayout;
    private int mSplitScreenType;
    private ImageView mwb_bg_Image;
    private int[] customColorArray = new int[2];
    private boolean isDismissUpdateMenu = true;
    ArrayList<ColorPickerDefaultData> mDefaultPickData = new ArrayList<>();
    private TextView page_num;
    private ImageView pre_page, next_page;
    private static final String TAG = "NoteViewManager";
    /**
     * One-based index of the page shown. mPageSum counts the pages created so far, and nextPage
     * caps it at 20.
     */
    private int mCurrentPageId;
    private int mPageSum;

    /**
     * These connection values are static, so getters elsewhere can read them. onCreate fills them
     * from the launch bundle, and attatchUIs passes them to the message client.
     */
    private static String ServerIP;
    private static String ServerPort;

    /**
     * Created during construction on the main thread, so the hide runnable runs on the UI thread.
     */
    private Handler toastHandle = new Handler();
    /**
     * Hides the in-layout toast text. toastShow cancels any pending copy before reposting it.
     */
    private Runnable toastRunnable = new Runnable() {
        @Override
        public void run() {
            if (toastView.getVisibility() == View.VISIBLE) {
                toastView.setVisibility(View.GONE);
            }
        }
    };

    private TextView toastView;
    /**
     * Preference keys for the three custom colour slots. The slot is the grid position minus 9, so
     * position 9 maps to color0, 10 to color1 and 11 to color2.
     */
    private String[] customColorKey = new String[]{"color0", "color1", "color2"};
    /**
     * Last tapped grid position, passed to the adapter's setPosition to mark the selected entry.
     */
    private int mColorIndex;
    private ColorPickerDefaultData defaultcolor, defaultcolor0, defaultcolor1, defaultcolor2;
    private static String RoomId;
    private String NotePadType, mFilePath;
    private static String MacAddress;
    /**
     * Decides both the screen-size orientation passed to the presenter and where saved images go.
     * onCreate always overwrites this default.
     */
    private String hostMachine = "TV";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // A missing extra reads as false, so the host is treated as "Phone" unless the extra is
        // true.
        hostMachine = getIntent().getBooleanExtra("tvOrPhone", false) ? "TV" : "Phone";
        Log.d(TAG, "hostMachine:" + hostMachine);
        mWindowManager = getWindowManager();
        mMainPresenter = new MainPresenter();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixel;
        int heightPixel;
        // On a phone the longer side is always used as the width. Portrait metrics of 1080x2340
        // give widthPixel 2340 and heightPixel 1080, so the presenter gets landscape dimensions in
        // either orientation.
        if (hostMachine.equalsIgnoreCase("phone")) {
            widthPixel = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
            heightPixel = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        } else {
            widthPixel = dm.widthPixels;
            heightPixel = dm.heightPixels;
        }
        Log.d(TAG, "widthPixel:" + widthPixel + "-->heightPixel:" + heightPixel);
        // Screen size and both bitmaps are handed to the presenter before init.
        // BitmapProcess.getInstance is called twice with the same arguments, once for the draw
        // bitmap and once for the eraser bitmap.
        mMainPresenter.initScreenSize(widthPixel, heightPixel);
        mMainPresenter.initBitmap(BitmapProcess.getInstance(widthPixel, heightPixel, this).getDrawBitmap(), BitmapProcess.getInstance(widthPixel, heightPixel, this).getEraserBitmap());
        mMainPresenter.init();
        // Sets up the preference helper before any getData or putData call, including the one
        // further down in this method.
        SharedPreferencesUtil.getInstance(this, "xiezuobaiban");
        // The counters are reset before the views are built because initDrawView prints them
        // straight into the page indicator.
        mCurrentPageId = 1;
        mPageSum = 1;
        Bundle value = getIntent().getBundleExtra("bundleValue");
        Log.i(TAG, "onCreate:" + value);
        // Without the bundle the activity finishes before any window view is added, so the views
        // list stays empty.
        if (value == null) {
            finish();
            return;
        }

        NotePadType = value.getString("NotepadType");
        RoomId = value.getString("roomId");
        ServerIP = value.getString("serverIp");
        ServerPort = value.getString("serverPort");
        MacAddress = value.getString("macAddress");
        defaultcolor = new ColorPickerDefaultData();
        // NotePadType must not be null here, or equals throws. The window content itself depends
        // on NotePadType inside initDrawView, where only "WhiteBoard" gets a background image.
        if (NotePadType.equals("WhiteBoard")) {
            addWindowDrawView(0);
        } else {
            addWindowDrawView(1);
        }
        // The stored "paint" value is the width row chosen earlier, and doubling it gives the
        // stroke width: "2" becomes 4 and "3" becomes 6. A missing value, "" or "1" gives 2,
        // matching what the row handlers send. A non-numeric stored value would make parseInt
        // throw.
        String oldpaintwidth = (String) SharedPreferencesUtil.getData("paint", "");
        if (oldpaintwidth != null && !oldpaintwidth.equals("") && !oldpaintwidth.equals("1")) {
            int widthpaint = Integer.parseInt(oldpaintwidth) * 2;
            mCallBack.onPenWidthChange(widthpaint);
        } else {
            mCallBack.onPenWidthChange(2);
        }
        // The starting colour is entry 0 of the colour table, the same colour initDrawView uses to
        // tint the colour button.
        mCallBack.onPenColorChange(getResources().getColor(color_table_colorid[0]));
    }

    /**
     * Returns null before the first onCreate.
     */
    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void onDestroy() {
        // Views added with WindowManager.addView must be removed explicitly, so this runs before
        // the activity finishes tearing down.
        finishMeeting();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Tells local receivers in this process that the board has come back to the foreground,
        // each time the activity resumes.
        LocalBroadcastManager.getInstance(NoteViewManager.this).sendBroadcast(new Intent("board_onresume"));
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one the save button uses when asking for storage permissions.
        switch (requestCode) {
            case 1:
                // Only the first result is checked, which is the read permission because the save
                // button lists read before write.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toastShow(getResources().getText(R.string.page_saving));
                    try {
                        // This path saves the drawing view on its own; the save button itself
                        // combines it with the background image.
                        saveMyBitmap(getResources().getString(R.string.saveName), createViewBitmap(NoteViewManager.drawView));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When permission is refused, a short toast is shown and nothing is saved.
                    Toast.makeText(mContext, "请先开启读写权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Writes the bitmap as a PNG on a new thread so compression does not block the UI, then sends
     * the file path to handler, which runs on the main thread. If an IOException occurs nothing is
     * sent, so no saved toast appears; the "saving" toast still hides after three seconds.
     */
    public void saveMyBitmap(final String bitName, final Bitmap bitmap) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String bitPath = Environment.getExternalStorageDirectory().getPath();
                File f;
                // On a phone the file goes to DCIM/Camera under external storage; otherwise it
                // goes to a fixed folder named by the saveFolder string. The name comes from one
                // string resource, so each save replaces the previous file.
                if (hostMachine.equals("Phone")) {
                    f = new File(bitPath + "/DCIM/Camera/" + bitName + ".png");
                } else {
                    f = new File("/storage/emulated/0/" + getResources().getString(R.string.saveFolder) + "/" + bitName + ".png");
                }
                try {
                    // mkdirs creates any missing folders. createNewFile does nothing if the file
                    // exists, and the output stream then truncates it.
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(f);
                    try {
                        // PNG is lossless, so Android ignores the quality argument.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                    // The path travels in msg.obj, which handler casts back to String.
                    Message msg = Message.obtain();
                    msg.obj = f.getPath();
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Draws the view's current content into a new ARGB bitmap of its laid-out size. A view with
     * zero width or height makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * The result has the background's size, with the foreground centred on it. A 1920x1080
     * background and a 1920x1000 drawing place the drawing at (0, 40); a larger foreground gets
     * negative offsets and is cropped. A null background returns null, and the save button only
     * calls this with a non-null background.
     */
    private Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
        if (background == null) {
            return null;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        Bitmap newmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newmap);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(foreground, (bgWidth - fgWidth) / 2,
                (bgHeight - fgHeight) / 2, null);
        canvas.save();
        canvas.restore();
        return newmap;
    }

    /**
     * Returns the presenter created by the latest onCreate, or null before any.
     */
    public static MainPresenter getMainPresenter() {
        return mMainPresenter;
    }

    /**
     * Handles only the messages from saveMyBitmap, whose obj is the saved path. The file name is
     * the last path segment, so "/a/b/name.png" gives "name.png".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String filePath = (String) msg.obj;
            String[] splitDir = filePath.split("/");
            String fileName = splitDir[splitDir.length - 1];
            // Outside phone mode a copy is inserted into MediaStore images. Both modes then send a
            // media-scan broadcast for the file.
            if (!hostMachine.equals("Phone")) {
                try {
                    MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), filePath, fileName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
            // On a phone the toast shows the album message; otherwise it shows the saved message
            // followed by the full path.
            if (hostMachine.equals("Phone")) {
                toastShow(getResources().getText(R.string.page_saved_album));
            } else {
                toastShow(getResources().getText(R.string.page_saved) + filePath);
            }
        }
    };

    /**
     * The static accessors below share the connection values across instances. onCreate overwrites
     * them from the launch bundle.
     */
    public static String getRoomId() {
        return RoomId;
    }

    public static String getServerIP() {
        return ServerIP;
    }

    public static String getServerPort() {
        return ServerPort;
    }

    public static String getMacAddress() {
        return MacAddress;
    }

    public static void setRoomId(String RoomId) {
        NoteViewManager.RoomId = RoomId;
    }

    public static void setServerIP(String ServerIP) {
        NoteViewManager.ServerIP = ServerIP;
    }

    public static void setServerPort(String ServerPort) {
        NoteViewManager.ServerPort = ServerPort;
    }

    public static void setMacAddress(String MacAddress) {
        NoteViewManager.MacAddress = MacAddress;
    }

    /**
     * Moves back one page, never below page 1, and only when a callback is set. ifNotify is true
     * for user taps, which tell the presenter; it is false when the presenter itself reported the
     * change, so the change is not sent back. It then refreshes the controls: at 3/3 a tap gives
     * 2/3, the left arrow turns normal and the right arrow shows "next" instead of "add".
     */
    private void prePage(boolean ifNotify) {
        if (mCurrentPageId > 1) {
            if (mCallBack != null) {
                if (ifNotify) {
                    mCallBack.onPrePage();
                }
                mCurrentPageId--;
            }
        }
        if (mCurrentPageId == 1) {
            pre_page.setImageResource(R.drawable.btn_page_left_gray_0);
        } else {
            pre_page.setImageResource(R.drawable.btn_page_left_gray);
        }
        // On the last page the right arrow shows the add icon, because nextPage creates a new page
        // there.
        if (mPageSum == mCurrentPageId) {
            next_page.setImageResource(R.drawable.btn_page_add_gray);
        } else {
            next_page.setImageResource(R.drawable.btn_page_next_gray);
        }
        page_num.setText(mCurrentPageId + "/" + mPageSum);
    }

    /**
     * Handles two forward cases. On the last page with fewer than 20 pages, a new page is added
     * and both counters rise, so 3/3 becomes 4/4. Before the last page, it only moves forward, so
     * 2/4 becomes 3/4. ifNotify works the same way as in prePage.
     */
    private void nextPage(boolean ifNotify) {
        Log.d(TAG, "nextPage:" + ifNotify + ",mPageSum:" + mPageSum + ",mCurrentPageId:" + mCurrentPageId);
        // Once the current page reaches 20, the total is pinned to 20 and a limit toast is shown,
        // so neither branch below runs at 20/20.
        if (mCurrentPageId >= 20) {
            mPageSum = 20;
            toastShow(getResources().getText(R.string.atmostpage));
        }
        if (mPageSum < 20 && mPageSum == mCurrentPageId) {

            if (mCallBack != null) {
                if (ifNotify) {
                    mCallBack.onNextPage();
                }
                mCurrentPageId++;
                mPageSum++;

            }
        } else if (mCurrentPageId < mPageSum) {
            if (mCallBack != null) {
                if (ifNotify) {
                    mCallBack.onNextPage();
                }
                mCurrentPageId++;
            }
        }
        page_num.setText(mCurrentPageId + "/" + mPageSum);
        // The left arrow is set to its normal icon whatever the page number.
        pre_page.setImageResource(R.drawable.btn_page_left_gray);
        if (mPageSum == mCurrentPageId) {
            next_page.setImageResource(R.drawable.btn_page_add_gray);
        } else {
            next_page.setImageResource(R.drawable.btn_page_next_gray);
        }

    }

    /**
     * Links this activity to MainPresenter and drawView to the draw-view presenter, then registers
     * the page callback. It also starts the message client with the static room, MAC and server
     * values and hands over the context. The page callbacks update views, so they post to the UI
     * thread and pass false to avoid notifying the presenter again. If no callback is set at this
     * point, the client is never started.
     */
    private void attatchUIs() {
        Log.d(TAG, "attatchUIs");
        mMainPresenter.attachUi(this);
        mMainPresenter.getDrawViewPresenter().attachUi(NoteViewManager.drawView);
        PagePresenter.PageChangeCallBack pageChangeCallBack = new PagePresenter.PageChangeCallBack() {
            @Override
            public void onNextPageCallBack() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextPage(false);
                    }
                });

            }

            @Override
            public void onPrePageCallBack() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prePage(false);
                    }
                });
            }
        };
        if (mCallBack != null) {
            mCallBack.onPageChangeCallBack(pageChangeCallBack);
            mCallBack.onStartHSMessageClient(RoomId, MacAddress, ServerIP, ServerPort);
            mCallBack.setProvider(mContext);
        }

    }

    /**
     * Works in the reverse order of attatchUIs: it stops the client, then detaches the draw view
     * and finally the activity. removeWindowDrawView calls it before drawView is nulled, so the
     * same DrawView that was attached is detached.
     */
    private void detachUIs() {
        if (mCallBack != null) {
            mCallBack.onStopHSMessageClient();
        }
        mMainPresenter.getDrawViewPresenter().detachUi(NoteViewManager.drawView);
        mMainPresenter.detachUi(this);
    }

    /**
     * Every view added to the WindowManager, in the order added. An empty list means the board has
     * not been built yet.
     */
    List<View> views = new ArrayList<View>();

    /**
     * Builds and attaches only when nothing has been added yet, so repeated calls do not add
     * duplicate windows. The window content is chosen by NotePadType, not by the argument.
     */
    public synchronized void addWindowDrawView(int testtype) {
        if (views != null && views.size() == 0) {
            initViews();
            attatchUIs();
        }
    }

    /**
     * Removes each window view synchronously. An exception stops the loop and skips clear, but
     * detaching and the field reset below still run.
     */
    public void removeWindowDrawView() {
        if (views != null && views.size() > 0) {

            try {
                for (int i = 0; i < views.size(); i++) {
                    View view = views.get(i);

                    if (view != null) {
                        mWindowManager.removeViewImmediate(view);
                    }
                }
                views.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        detachUIs();
        // Drops references to the inflated views so they can be collected after removal.
        mDrawViewLayout = null;
        drawView = null;
        mPenToolPenBtnTest = null;
        mPenToolEraserBtnTest = null;
        mCloseBtnTest = null;
        mPenToolPenBtnTestLayout = null;
        mPenToolEraserBtnTestLayout = null;
        mCloseBtnTestLayout = null;
        mtoolBoxlayout = null;
        mToolbox_BtUndo = null;
        mToolbox_BtRedo = null;
        mToolbox_BtEraser = null;
        mToolbox_BtClear = null;
        mToolbox_BtColor = null;
        mToolbox_BtPen = null;
        mToolbox_BtSave = null;
        mToolbox_BtClose = null;
        panColorView = null;
        mwb_bg_Image = null;
        pre_page = null;
        next_page = null;
        mImgLinOne = null;
        mImgLinTwo = null;
        mImgLinThree = null;
    }

    /**
     * All the building happens in initDrawView; initDrawTools has an empty body.
     */
    private void initViews() {
        initDrawView();
        initDrawTools();
    }

    private ImageView mImgLinOne, mImgLinTwo, mImgLinThree;
    private View mViewLinOne, mViewLinTwo, mViewLinThree;
    private GridView panColorView, panColorView_custom;
    private RelativeLayout mRelLinOne, mRelLinTwo, mRelLinThree;
    private LinearLayout mBrushStyleLin, toolBoxView, colorDialog, fanyeView;
    private GridView mGridView, mPenColorListView;
    private ColorPickerView colorPickerView;
    private LinearLayout colorSelect;
    private ImageView mNotePenColor;      //notepad pen color

    /**
     * Toggles the brush panel. Opening it highlights the colour and pen buttons, turns the eraser
     * off and marks the stored width row; a missing value, "" or "1" marks row one. Closing it
     * hides the panel and leaves the pen selected. The drawView touch handler also calls this
     * method to close the panel.
     */
    private void showColorDialog() {
        if (mBrushStyleLin.getVisibility() == View.GONE) {
            setColorButtonSelect(true);
            setEraserButtonSelect(false);
            setPenButtonSelect(true);
            mBrushStyleLin.setVisibility(View.VISIBLE);
            String paint = (String) SharedPreferencesUtil.getData("paint", "");
            if (paint != null && !paint.equals("") && !paint.equals("1")) {
                if (paint.equals("2")) {
                    mImgLinTwo.setVisibility(View.VISIBLE);
                    mViewLinTwo.setBackgroundResource(R.drawable.shap_2_pressed);
                } else if (paint.equals("3")) {
                    mImgLinThree.setVisibility(View.VISIBLE);
                    mViewLinThree.setBackgroundResource(R.drawable.shap_3_pressed);
                }
            } else {
                mImgLinOne.setVisibility(View.VISIBLE);
                mViewLinOne.setBackgroundResource(R.drawable.shap_1_pressed);
            }
        } else {
            mBrushStyleLin.setVisibility(View.GONE);
            setColorButtonSelect(false);
            setEraserButtonSelect(false);
            setPenButtonSelect(true);
        }
    }

    /**
     * Sets up the paint that drawBitmap fills circles with. For a filled circle only the fill
     * style, anti-aliasing and dither matter.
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
     * The three select helpers swap a background or icon to show which tool is active. Callers set
     * all three together so exactly one tool looks active.
     */
    private void setColorButtonSelect(boolean Selected) {
        if (Selected) {
            mToolbox_BtColor.setBackground(getResources().getDrawable(R.drawable.shape_color_blue, null));
        } else {
            mToolbox_BtColor.setBackground(getResources().getDrawable(R.drawable.shape_color_white, null));
        }
    }

    private void setPenButtonSelect(boolean Selected) {
        if (Selected) {
            mToolbox_BtPen.setImageDrawable(getResources().getDrawable(R.drawable.btn_pen_green, null));
        } else {
            mToolbox_BtPen.setImageDrawable(getResources().getDrawable(R.drawable.btn_pen_white, null));
        }
    }

    private void setEraserButtonSelect(boolean Selected) {
        if (Selected) {
            mToolbox_BtEraser.setImageDrawable(getResources().getDrawable(R.drawable.btn_eraser_normal_green, null));
        } else {
            mToolbox_BtEraser.setImageDrawable(getResources().getDrawable(R.drawable.btn_eraser_normal_white, null));
        }
    }


    /**
     * Binds the brush panel inside the toolbox layout. Each width row stores "1", "2" or "3",
     * clears every row through setBackground, marks itself and sends width 2, 4 or 6 to the
     * presenter. The panel starts hidden.
     */
    private void initView() {
        mBrushStyleLin = (LinearLayout) mtoolBoxlayout.findViewById(R.id.brush_style_lin);
        // Consuming every touch keeps taps on the panel from reaching the drawing view underneath.
        mBrushStyleLin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mViewLinOne = mtoolBoxlayout.findViewById(R.id.view_lin_one);
        mViewLinTwo = mtoolBoxlayout.findViewById(R.id.view_lin_two);
        mViewLinThree = mtoolBoxlayout.findViewById(R.id.view_lin_three);

        mRelLinOne = (RelativeLayout) mtoolBoxlayout.findViewById(R.id.rel_lin_one);
        mRelLinTwo = (RelativeLayout) mtoolBoxlayout.findViewById(R.id.rel_lin_two);
        mRelLinThree = (RelativeLayout) mtoolBoxlayout.findViewById(R.id.rel_lin_three);

        mImgLinOne = (ImageView) mtoolBoxlayout.findViewById(R.id.img_lin_one);
        mImgLinTwo = (ImageView) mtoolBoxlayout.findViewById(R.id.img_lin_two);
        mImgLinThree = (ImageView) mtoolBoxlayout.findViewById(R.id.img_lin_three);

        mRelLinOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored string is read back by onCreate, which doubles it, and by
                // showColorDialog, which marks the row.
                SharedPreferencesUtil.putData("paint", "1");
                setBackground();
                mImgLinOne.setVisibility(View.VISIBLE);
                mViewLinOne.setBackgroundResource(R.drawable.shap_1_pressed);
                mCallBack.onPenWidthChange(2);
            }
        });

        mRelLinTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.putData("paint", "2");
                setBackground();
                mImgLinTwo.setVisibility(View.VISIBLE);
                mViewLinTwo.setBackgroundResource(R.drawable.shap_2_pressed);
                mCallBack.onPenWidthChange(4);
            }
        });

        mRelLinThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtil.putData("paint", "3");
                setBackground();
                mImgLinThree.setVisibility(View.VISIBLE);
                mViewLinThree.setBackgroundResource(R.drawable.shap_3_pressed);
                mCallBack.onPenWidthChange(6);
            }
        });

        mGridView = (GridView) mtoolBoxlayout.findViewById(R.id.pen_color_list);
        colorPickerView = (ColorPickerView) mtoolBoxlayout.findViewById(R.id.dialog_pickcolorview);
        mBrushStyleLin.setVisibility(View.GONE);
    }

    /**
     * Returns all three width rows to the unpressed look before one is marked again.
     */
    private void setBackground() {
        mViewLinOne.setBackgroundResource(R.drawable.shap_1);
        mViewLinTwo.setBackgroundResource(R.drawable.shap_2);
        mViewLinThree.setBackgroundResource(R.drawable.shap_3);
        mImgLinOne.setVisibility(View.GONE);
        mImgLinTwo.setVisibility(View.GONE);
        mImgLinThree.setVisibility(View.GONE);
    }

    /**
     * Fills the colour grid with one item per entry of the custom pen-colour array and binds it to
     * mGridView. A touch is acted on at ACTION_UP or ACTION_CANCEL. The last three positions are
     * custom slots that open the picker; the rest are presets from color_table_colorid. With 12
     * entries, positions 0-8 are presets and 9-11 are custom, which is the layout both the pos-9
     * key lookup and the nine-entry colour table need.
     */
    private void setGridViewListListener() {

        TypedArray id = mContext.getResources().obtainTypedArray(R.array.note_pen_color_costom);
        mPenColorList.clear();
        for (int i = 0; i < id.length(); i++) {
            NoteMenuItem penColorItem = new NoteMenuItem(id.getResourceId(i, 0));
            mPenColorList.add(penColorItem);
        }

        id.recycle();

        mPenColorListAdapter = new NoteMenuAdapter(mContext, mPenColorList);
        mPenColorListAdapter.setPosition(mColorIndex);
        mGridView.setAdapter(mPenColorListAdapter);
        mPenColorListAdapter.setItemOnTouchListener(new NoteMenuAdapter.ItemOnTouchListener() {
            @Override
            public void onItemTouchListener(int pos, int type, View v) {
                switch (type) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mGridItemColorIndex = 3;
                        mColorIndex = pos;
                        // With 12 items, any position of 9 or more opens the custom picker.
                        if (mColorIndex >= mPenColorList.size() - 3) {
                            mCurrentPenColorIndex = pos;
                            // Loads the picker state saved for this slot; if nothing is stored,
                            // the current defaultcolor is kept.
                            defaultcolor = (ColorPickerDefaultData) SharedPreferencesUtil.getData(customColorKey[mCurrentPenColorIndex - 9], defaultcolor);
                            showCustomColorView();
                        } else {
                            mPenColorListAdapter.setClick(v, pos);
                            int bitmapId = color_table_colorid[pos];
                            // The pen colour and the button tint change only when a callback is
                            // set, but the grid highlight below updates either way.
                            if (mCallBack != null) {
                                mCallBack.onPenColorChange(getResources().getColor(bitmapId));
                                mToolbox_BtColor.getDrawable().setTint(getResources().getColor(bitmapId));
                            }
                            mPenColorListAdapter.setPosition(mColorIndex);
                            mPenColorListAdapter.notifyDataSetChanged();

                        }
                        break;
                }
            }

        });

    }

    /**
     * Draws a 76x76 transparent bitmap holding a filled circle of radius 38 centred at (38,38), so
     * it touches all four edges. It becomes the grid icon of a custom slot.
     */
    private Bitmap drawBitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(76, 76, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mPenColorPaint.setColor(color);
        canvas.drawCircle(38, 38, 38, mPenColorPaint);
        return bitmap;
    }

    private int mGridItemColorIndex;

    /**
     * Enlarges the brush panel using dimension resources, swaps its background and shows the
     * picker with the slot's saved data. Every colour change redraws the custom slot's icon and
     * highlights it. It also sends the colour to the presenter, tints the colour button and saves
     * the picker data under the slot's key.
     */
    private void showCustomColorView() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mBrushStyleLin.getLayoutParams();
        lp.height = (int) getResources().getDimension(R.dimen.webdemen_165);
        lp.width = (int) getResources().getDimension(R.dimen.webdemen_440);
        lp.leftMargin = (int) getResources().getDimension(R.dimen.webdemen_195);
        Log.d(TAG, "lp.height:" + lp.height + "-->lp.width:" + lp.width);
        mBrushStyleLin.setLayoutParams(lp);
        mBrushStyleLin.setBackgroundResource(R.drawable.bg_second_big);
        if (colorPickerView.getVisibility() != View.VISIBLE) {
            colorPickerView.setVisibility(View.VISIBLE);
        }
        colorPickerView.init(defaultcolor);
        //设置自定义颜色view的监听
        colorPickerView.setOnColorChangedListenner(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, ColorPickerDefaultData defaultData) {
                Bitmap bitmap = drawBitmap(color);
                // mCurrentPenColorIndex is read when the listener fires, so the change applies to
                // the slot tapped most recently.
                NoteMenuItem penColorItem = mPenColorList.get(mCurrentPenColorIndex);
                // setItemsIcon(-1) is set together with the bitmap, so the item shows the drawn
                // circle.
                penColorItem.setItemsIcon(-1);
                penColorItem.setItemBitmap(bitmap);
                mPenColorListAdapter.setPosition(mCurrentPenColorIndex);
                mPenColorListAdapter.notifyDataSetChanged();
                mCallBack.onPenColorChange(color);
                mToolbox_BtColor.getDrawable().setTint(color);
                SharedPreferencesUtil.putData(customColorKey[mCurrentPenColorIndex - 9], defaultData);

            }
        });
        colorPickerView.initDefaultColor(defaultcolor);
        colorPickerView.invalidate();

    }

    /**
     * Inflates the toolbox layout without a parent, since it is added as its own window, and wires
     * the drawing view and the bars. It adds the background image (WhiteBoard only) and then the
     * toolbox, both full screen, so the toolbox window sits above the background. It then binds
     * every toolbar button and sets the starting tool, colour and page indicator.
     */
    private void initDrawView() {
        mtoolBoxlayout = (ConstraintLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.wb_toolbox, null);

        drawView = (DrawView) mtoolBoxlayout.findViewById(R.id.draw_view);
        // On ACTION_DOWN outside the open brush panel, the panel is closed through the
        // showColorDialog toggle. Raw coordinates are compared because getGlobalVisibleRect gives
        // screen coordinates. Returning false lets the DrawView still receive the touch and draw
        // the stroke.
        drawView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mBrushStyleLin != null && mBrushStyleLin.getVisibility() == View.VISIBLE) {
                        Rect rect = new Rect();
                        mBrushStyleLin.getGlobalVisibleRect(rect);
                        if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                            showColorDialog();
                        }
                    }
                }
                return false;
            }
        });

        toolBoxView = (LinearLayout) mtoolBoxlayout.findViewById(R.id.toolbox_id);
        // The toolbox bar and the page bar both consume their touches so they do not fall through
        // to the drawing view.
        toolBoxView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        fanyeView = (LinearLayout) mtoolBoxlayout.findViewById(R.id.fanye);
        fanyeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Only WhiteBoard gets a background view. For CommentBoard mwb_bg_Image stays null, and
        // the save button then stores the drawing alone.
        if (NotePadType.equals(typeName1)) {
            mwb_bg_Image = new ImageView(mContext);
            mwb_bg_Image.setImageResource(R.drawable.wb_background);
            mwb_bg_Image.setScaleType(ImageView.ScaleType.FIT_XY);
            mWindowManager.addView(mwb_bg_Image, getWmParams());
            views.add(mwb_bg_Image);
        } else if (NotePadType.equals(typeName2)) {

        }
        mWindowManager.addView(mtoolBoxlayout, getWmParams());
        views.add(mtoolBoxlayout);
        mToolbox_BtUndo = (AppCompatImageButton) mtoolBoxlayout.findViewById(R.id.bt_undo);
        mToolbox_BtRedo = (AppCompatImageButton) mtoolBoxlayout.findViewById(R.id.bt_redo);
        mToolbox_BtEraser = (AppCompatImageButton) mtoolBoxlayout.findViewById(R.id.bt_eraser);
        mToolbox_BtClear = (AppCompatImageButton) mtoolBoxlayout.findViewById(R.id.bt_clear);
        mToolbox_BtColor = (AppCompatImageButton) mtoolBoxlayout.findViewById(R.id.bt_color);
        mToolbox_BtPen = (AppCompatImageButton) mtoolBoxlayout.findViewById(R.id.bt_pen);
        mToolbox_BtSave = (AppCompatImageButton) mtoolBoxlayout.findViewById(R.id.bt_save);
        mToolbox_BtClose = (AppCompatImageButton) mtoolBoxlayout.findViewById(R.id.bt_close);
        // initView must run first, because setGridViewListListener uses the mGridView it finds.
        initView();
        setGridViewListListener();
        initPenColorPaint();
        setPenButtonSelect(true);
        setColorButtonSelect(false);
        setEraserButtonSelect(false);
        // Tints the colour button with the same default colour onCreate sends to the presenter.
        mToolbox_BtColor.getDrawable().setTint(getResources().getColor(color_table_colorid[0]));
        toastView = (TextView) mtoolBoxlayout.findViewById(R.id.toast_text);
        toastView.setVisibility(View.GONE);
        pre_page = (ImageView) mtoolBoxlayout.findViewById(R.id.page_pre);
        next_page = (ImageView) mtoolBoxlayout.findViewById(R.id.page_next);
        page_num = (TextView) mtoolBoxlayout.findViewById(R.id.page_numb);
        page_num.setText(mCurrentPageId + "/" + mPageSum);
        // The page controls start with the same rules prePage and nextPage use: the grey left
        // arrow on page 1 and the add icon on the last page.
        if (mCurrentPageId == 1) {
            pre_page.setImageResource(R.drawable.btn_page_left_gray_0);
        } else {
            pre_page.setImageResource(R.drawable.btn_page_left_gray);
        }
        if (mPageSum == mCurrentPageId) {
            next_page.setImageResource(R.drawable.btn_page_add_gray);
        } else {
            next_page.setImageResource(R.drawable.btn_page_next_gray);
        }

        pre_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                prePage(true);

            }
        });

        next_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                nextPage(true);

            }
        });

        // Undo and redo also close the brush panel if it is open.
        mToolbox_BtUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onUndo();
                }
                if (mBrushStyleLin != null && mBrushStyleLin.getVisibility() == View.VISIBLE) {
                    mBrushStyleLin.setVisibility(View.GONE);
                }
            }
        });

        mToolbox_BtRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onRedo();
                }
                if (mBrushStyleLin != null && mBrushStyleLin.getVisibility() == View.VISIBLE) {
                    mBrushStyleLin.setVisibility(View.GONE);
                }
            }
        });

        mToolbox_BtPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onPenBtnClick();
                    setPenButtonSelect(true);
                    setEraserButtonSelect(false);
                    setColorButtonSelect(false);
                }
            }
        });

        // Toggles the colour panel and also puts the presenter into pen mode.
        mToolbox_BtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorDialog();
                if (mCallBack != null) {
                    mCallBack.onPenBtnClick();
                }
            }
        });


        mToolbox_BtEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onEraserBtnClick();
                    setEraserButtonSelect(true);
                    setPenButtonSelect(false);
                    setColorButtonSelect(false);
                }
            }
        });

        // Saves only if both read and write storage permissions are granted. Otherwise it requests
        // them with code 1, and onRequestPermissionsResult finishes the save.
        mToolbox_BtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    boolean permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    if (permission) {
                        toastShow(getResources().getText(R.string.page_saving));
                        // The drawing is the foreground and the background image is the base.
                        // Without a background view the drawing is saved alone.
                        Bitmap bm1 = createViewBitmap(NoteViewManager.drawView);
                        Bitmap bm2 = mwb_bg_Image != null ? createViewBitmap(mwb_bg_Image) : null;
                        saveMyBitmap(getResources().getString(R.string.saveName), bm2 != null ? combineBitmap(bm2, bm1) : bm1);
                    } else {
                        ActivityCompat.requestPermissions(NoteViewManager.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                }
            }

        });

        mToolbox_BtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same local "board_event" broadcast as the back key; the activity does
                // not finish itself here.
                LocalBroadcastManager.getInstance(NoteViewManager.this).sendBroadcast(new Intent("board_event"));
            }
        });

        // After clearing, the presenter is switched back to pen mode. The dialog and its callback
        // are created once per initDrawView.
        pClickCallback = new ClearScreenDialog.ClearScreenClickCallback() {
            @Override
            public void onClick() {
                if (mCallBack != null) {
                    mCallBack.onClearScreen();
                    mCallBack.onPenBtnClick();
                }
            }
        };
        mClearScreenDialog = new ClearScreenDialog(mContext, pClickCallback);
        mClearScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isClearDialogShow = false;
            }
        });

        isClearDialogShow = false;
        mToolbox_BtClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second tap on the clear button closes the dialog it opened.
                if (isClearDialogShow == false) {
                    mClearScreenDialog.show();
                    isClearDialogShow = true;
                } else {
                    mClearScreenDialog.dismiss();
                    isClearDialogShow = false;
                }
            }
        });

    }

    public void finishMeeting() {
        removeWindowDrawView();
    }

    /**
     * Full-screen, top-left layout for window views. FLAG_NOT_FOCUSABLE keeps key input, such as
     * the back key, going to the activity's own window. RGBA_8888 allows translucent pixels, and
     * with no type set the window uses the default TYPE_APPLICATION.
     */
    public WindowManager.LayoutParams getWmParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        return params;
    }

    /**
     * Like getWmParams, but the caller gives the position, size and gravity, and
     * FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
     */
    public static WindowManager.LayoutParams getBackParams(int x, int y, int width, int height, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;

        return params;
    }

    @Override
    public int getID() {
        // Always returns 0.
        return 0;
    }

    /**
     * Stores the callback that every toolbar, grid and page handler forwards to.
     */
    @Override
    public void setCallback(MainPresenter.MainPresenterUiCallBack callback) {
        mCallBack = callback;
    }

    /**
     * Fills mPenColorList from the pen-colour icon array and binds it to mPenColorListView.
     * Tapping the last item opens the custom picker; any other item only moves the highlight and
     * does not change the pen colour. Because showCustomColorView subtracts 9 for its key, the
     * last position must be 9 or more. mPenColorList is shared with setGridViewListListener, so
     * whichever method runs last decides its contents.
     */
    private void initPenColor() {

        TypedArray id = mContext.getResources().obtainTypedArray(R.array.note_pen_color_icon);
        mPenColorList.clear();
        for (int i = 0; i < id.length(); i++) {
            NoteMenuItem penColorItem = new NoteMenuItem(id.getResourceId(i, 0));
            mPenColorList.add(penColorItem);
        }
        id.recycle();
        mPenColorListAdapter = new NoteMenuAdapter(mContext, mPenColorList);

        mPenColorListView.setAdapter(mPenColorListAdapter);
        mPenColorListAdapter.setItemOnTouchListener(new NoteMenuAdapter.ItemOnTouchListener() {

            @Override
            public void onItemTouchListener(int pos, int type, View v) {
                switch (type) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mCurrentPenColorIndex = pos;
                        if (mCurrentPenColorIndex == (mPenColorList.size() - 1)) {
                            showCustomColorView();
                        } else {
                            mPenColorListAdapter.setClick(v, pos);
                        }
                        break;
                }
            }
        });


    }

    /**
     * Captures the activity's decor view from its drawing cache, so views added as separate
     * WindowManager windows are not included. The image is saved as screenshot.png, replacing any
     * earlier one, and its path is stored in mFilePath. Any exception is swallowed.
     */
    public void takeScreenShot(String name) {
        // View是你需要截图的View
        View view = this.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = Bitmap.createBitmap(view.getDrawingCache());

        FileOutputStream fos = null;
        String fileName = null;

        // With no SD card mounted the screenshot goes to the app's files directory, and otherwise to
        // external storage. Both use the same file name, so each shot overwrites the last.
        if (!SDCardUtil.isSDCardMounted()) {
            try {
                if (b1 != null) {
                    fileName = "screenshot.png";
                    mFilePath = getFilesDir().getPath()
                            + File.separator + fileName;
                    // Save the screenshot to the file system
                    fos = new FileOutputStream(mFilePath);
                    // The quality value 50 has no effect because PNG is lossless.
                    b1.compress(Bitmap.CompressFormat.PNG, 50, fos);
                    fos.flush();

                    fos.close();
                }
            } catch (Exception e) {
            }
        } else {

            try {
                if (b1 != null) {
                    fileName = "screenshot.png";
                    mFilePath = Environment.getExternalStorageDirectory().getPath()
                            + File.separator + fileName;
                    // Save the screenshot to the file system
                    fos = new FileOutputStream(mFilePath);
                    b1.compress(Bitmap.CompressFormat.PNG, 50, fos);
                    fos.flush();

                    fos.close();
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "param_print onBackPressed: " + this);
        LocalBroadcastManager.getInstance(NoteViewManager.this).sendBroadcast(new Intent("board_event"));
    }

    /**
     * Called by initViews after initDrawView; it has no body.
     */
    private void initDrawTools() {
    }

    /**
     * Shows the in-layout toast and restarts its three-second hide timer. Removing the pending
     * runnable first means a second message posted two seconds after the first stays visible a
     * full three seconds, hiding five seconds after the first. toastView must already be bound,
     * which initDrawView does.
     */
    private void toastShow(CharSequence text) {
        toastView.setText(text);
        toastView.setVisibility(View.VISIBLE);
        toastHandle.removeCallbacks(toastRunnable);
        toastHandle.postDelayed(toastRunnable, 3000);
    }
}
