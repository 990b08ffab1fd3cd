/*
 * A shared drawing board fragment that sends page, pen, eraser, undo, clear and save actions to a
 * MainPresenter through the callback given to setCallback. onCreate sizes the presenter to the
 * display and copies the session settings from the arguments into static fields. onCreateView
 * inflates the layout, and onActivityCreated binds the views once, attaches the presenters, starts
 * the message client and sets the first pen width and colour. The page counter changes both on
 * button clicks, which notify the presenter, and on remote page callbacks, which do not. Saving
 * renders the views to a PNG on a worker thread and hands the path to StaticHandler for media
 * registration; onDestroy tears everything down.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmevik.boardapi.presenter.MainPresenter;
import com.zalmevik.boardapi.presenter.PagePresenter;
import com.zalmevik.hisenseboardapidemo.BitmapProcess;
import com.zalmevik.hisenseboardapidemo.ButtonLayout;
import com.zalmevik.hisenseboardapidemo.DrawView;
import com.zalmevik.hisenseboardapidemo.R;
import com.zalmevik.hisenseboardapidemo.SDCardUtil;
import com.zalmevik.hisenseboardapidemo.dialog.PenColorDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NoteViewFragment extends Fragment implements MainPresenter.MainUi {
    private static final String TAG = "NoteViewManager";
    private MainPresenter.MainPresenterUiCallBack mCallBack;
    private TextView page_num;
    private ImageView pre_page;
    private ImageView next_page;
    private ButtonLayout toolBoxView;
    /**
     * Static, so every instance shares one surface; initDrawView sets it and removeWindowDrawView
     * clears it after detaching.
     */
    private static DrawView drawView;
    private LinearLayout fanyeView;
    private ImageView mwb_bg_Image;
    private String mFilePath;
    /**
     * The views bound by initViews; an empty list means the fragment is not yet bound, which
     * addWindowDrawView uses as its guard.
     */
    List<View> views = new ArrayList<>();
    private ConstraintLayout mtoolBoxlayout;
    /**
     * Colour resources for the pen; onActivityCreated uses entry 0 as the starting colour.
     */
    private int[] color_table_colorid = {R.color.pen_color_1, R.color.pen_color_2, R.color.pen_color_3, R.color.pen_color_4, R.color.pen_color_5,
            R.color.pen_color_6, R.color.pen_color_7, R.color.pen_color_8, R.color.pen_color_9};
    ClearScreenDialog.ClearScreenClickCallback pClickCallback;
    private ClearScreenDialog mClearScreenDialog=null;
    private boolean isClearDialogShow=false;
    private PenColorDialog.PenColorClickCallback penColorClickCallback;
    /**
     * Static and replaced on every onCreate, so getMainPresenter returns the presenter of the most
     * recently created instance.
     */
    private static MainPresenter mMainPresenter;
    /**
     * One-based current page and page count; nextPage never lets the count go above 20.
     */
    private int mCurrentPageId;
    private int mPageSum;
    /**
     * Compared with typeName1 and typeName2 in initDrawView; only typeName1 gets a background
     * image.
     */
    private String NotePadType;
    private final String typeName1="WhiteBoard";
    private final String typeName2="CommentBoard";
    /**
     * Session values read from the arguments in onCreate and passed to onStartHSMessageClient when
     * the UIs attach; the static setters can replace them before that.
     */
    private static String RoomId;
    private static String ServerIP;
    private static String ServerPort;
    private static String MacAddress;
    /**
     * Receives the saved file path from the worker thread in saveMyBitmap and runs on the looper
     * of the thread that built this fragment.
     */
    private StaticHandler handler=new StaticHandler(this);
    /**
     * Private and never reassigned, so the "Phone" branches in saveMyBitmap and StaticHandler are
     * not taken.
     */
    private String hostMachine="TV";


    public NoteViewFragment() {
    }

    /**
     * The bundle becomes the arguments; onCreate reads NotepadType, roomId, serverIp, serverPort
     * and macAddress from it.
     */
    public NoteViewFragment(Bundle bundle) {
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("NoteViewManager","onCreate: activity");
        // The presenter gets the full display size, plus draw and eraser bitmaps of that same
        // size, before init runs.
        mMainPresenter = new MainPresenter();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int drawViewWidth = metrics.widthPixels;
        int drawViewHeight = metrics.heightPixels;
        mMainPresenter.initScreenSize(drawViewWidth,drawViewHeight);
        mMainPresenter.initBitmap(BitmapProcess.getInstance(drawViewWidth,drawViewHeight,getContext()).getDrawBitmap()
                ,BitmapProcess.getInstance(drawViewWidth,drawViewHeight,getContext()).getEraserBitmap());
        mMainPresenter.init();
        SharedPreferencesUtil.getInstance(getContext(),"xiezuobaiban");
        // Every new instance starts on page 1 of 1.
        mCurrentPageId =1;
        mPageSum=1;
        Bundle bundle = getArguments();
        // Must be non-null, because initDrawView calls equals on it.
        NotePadType=bundle.getString("NotepadType");
        RoomId =bundle.getString("roomId");
        ServerIP=bundle.getString("serverIp");
        ServerPort=bundle.getString("serverPort");
        MacAddress=bundle.getString("macAddress");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mtoolBoxlayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_note,container,false);
        return mtoolBoxlayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the views and attaches the presenters once; mCallBack is used without a null check
        // below, so a callback must be in place by the time this returns.
        addWindowDrawView(0);
        // A missing, empty or "1" preference gives width 2; any other value is doubled, so "3"
        // gives 6, and a non-numeric value throws NumberFormatException.
        String trans = (String) SharedPreferencesUtil.getData("paint", "");
        if (trans == null || trans.equals("") || trans.equals("1"))
            mCallBack.onPenWidthChange(2);
        else
            mCallBack.onPenWidthChange(Integer.parseInt(trans) * 2);
        mCallBack.onPenColorChange(getResources().getColor(color_table_colorid[0]));
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Removes the views and stops the message client before the fragment itself is destroyed.
        finishMeeting();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 matches the one the "save" action uses. After the grant, only the
            // drawing surface is rendered, without the whiteboard background.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CustomToast.makeText(getContext(), getResources().getText(R.string.page_saving), Toast.LENGTH_SHORT, 0, 0).show();
                    try{
                        Bitmap bitmap = createViewBitmap(drawView);
                        saveMyBitmap(getResources().getString(R.string.saveName),bitmap);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "请先开启读写权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the bitmap as a PNG on a new thread so the UI thread is not blocked. On success it
     * posts the path to handler for media registration and the toast. On an IOException it only
     * prints the trace, so no message is sent and no toast is shown.
     */
    public void saveMyBitmap(final String bitName, final Bitmap bitmap) {
       new Thread(new Runnable() {
            @Override
            public void run() {
                String oldPath = Environment.getExternalStorageDirectory().getPath();
                File f;
                // The "Phone" path goes under DCIM/Camera of external storage; otherwise a fixed
                // folder under /storage/emulated/0 named by the saveFolder string.
                if(hostMachine.equals("Phone")){
                    f = new File(oldPath + "/DCIM/Camera/"+ bitName + ".png");
                }
                else{
                      f = new File("/storage/emulated/0/" + getResources().getString(R.string.saveFolder) + "/"+ bitName + ".png");
                }


                try {
                    f.getParentFile().mkdirs();
                    // If a file with the same name exists, createNewFile returns false and the
                    // stream below truncates it, so each save overwrites the previous one.
                    f.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(f);
                    try {
                        // PNG is lossless, so the quality value of 100 is ignored.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } finally {
                        // Closes the stream even when compress or flush throws.
                        fOut.close();
                    }
                    // Only the path travels to the handler; the bitmap stays on this thread.
                    Message msg  = Message.obtain();
                    msg.obj = f.getPath();
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Renders the view at its current laid-out size; a view with zero width or height makes
     * createBitmap throw IllegalArgumentException, which the callers catch.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * The result has the background's size, and the foreground is centred on it. For example, a
     * 1920x1080 background with a 1920x1000 foreground draws the ink at (0, 40). A null background
     * yields null.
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
        canvas.drawBitmap(foreground, (bgWidth - fgWidth) / 2,(bgHeight - fgHeight) / 2, null);
        canvas.save( );
        canvas.restore( );
        return newmap;
    }

    /**
     * Static accessors that expose the state of the latest instance to other classes.
     */
    public static MainPresenter getMainPresenter() {
        return mMainPresenter;
    }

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

    public static void setRoomId(String roomId) {
        RoomId = roomId;
    }
    public static void setServerIP(String serverIP) {
        ServerIP = serverIP;
    }
    public static void setServerPort(String serverPort) {
        ServerPort = serverPort;
    }
    public static void setMacAddress(String macAddress) {
        MacAddress = macAddress;
    }

    /**
     * Steps back only when above page 1 and a callback exists. needCallBack is false for remote
     * page changes, so they are not sent back to the presenter. Then it refreshes the icons and
     * label, for example 3/5 becomes 2/5 with a normal left arrow.
     */
    private void prePage(boolean needCallBack) {
        if (mCurrentPageId > 1) {
            if (mCallBack != null) {
                if (needCallBack){
                    mCallBack.onPrePage();
                }
                mCurrentPageId--;
            }
        }
        // Page 1 shows the inactive left arrow, and the last page shows the add icon in place of
        // next.
        if (mCurrentPageId==1)
            pre_page.setImageResource(R.drawable.btn_page_left_gray_0);
        else {
            pre_page.setImageResource(R.drawable.btn_page_left_gray);
        }
        if(mPageSum==mCurrentPageId)
            next_page.setImageResource(R.drawable.btn_page_add_gray);
        else
            next_page.setImageResource(R.drawable.btn_page_next_gray);
        page_num.setText(mCurrentPageId+"/"+mPageSum);
    }

    /**
     * On the last page below 20 it adds a page, so 3/3 becomes 4/4; inside the range it only
     * advances, so 2/4 becomes 3/4. At page 20 it forces the count to 20 and shows a toast, and
     * neither branch moves. The presenter is told only when needCallBack is true.
     */
    private void nextPage(boolean needCallBack) {
        if (mCurrentPageId >= 20) {
            mPageSum = 20;
            CustomToast.makeText(getContext(), getResources().getText(R.string.atmostpage), Toast.LENGTH_SHORT, 0, 0).show();
        }
        if(mPageSum<20&&mPageSum==mCurrentPageId){
            if (mCallBack != null){
                if (needCallBack) {
                    mCallBack.onNextPage();}
                mCurrentPageId++;
                mPageSum++;
            }
        }
        else if(mCurrentPageId<mPageSum){
            if (mCallBack != null) {
                if (needCallBack) {
                    mCallBack.onNextPage();}
                mCurrentPageId++;
            }
        }
        page_num.setText(mCurrentPageId+"/"+mPageSum);
        // The left arrow is always shown as active after this call.
        pre_page.setImageResource(R.drawable.btn_page_left_gray);
        if(mPageSum==mCurrentPageId)
            next_page.setImageResource(R.drawable.btn_page_add_gray);
        else
            next_page.setImageResource(R.drawable.btn_page_next_gray);
    }

    /**
     * Attaches the fragment and drawing surface to their presenters, then registers page callbacks
     * that run on the UI thread and pass false so remote changes are not echoed. Finally it starts
     * the message client with the static session values.
     */
    private void attatchUIs() {
        Log.d(TAG, "attatchUIs");
        mMainPresenter.attachUi(this);
        mMainPresenter.getDrawViewPresenter().attachUi(drawView);

        PagePresenter.PageChangeCallBack callBack = new PagePresenter.PageChangeCallBack() {
            @Override
            public void onNextPageCallBack() {
                // After the fragment is detached getActivity is null, so the update is dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextPage(false);
                        }
                    });
                }
            }

            @Override
            public void onPrePageCallBack() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            prePage(false);
                        }
                    });
                }
            }
        };

        if (mCallBack != null) {
            mCallBack.onPageChangeCallBack(callBack);
            mCallBack.onStartHSMessageClient(getRoomId(),getMacAddress(),getServerIP(),getServerPort());
            mCallBack.setProvider(getContext());
        }
    }

    /**
     * Stops the message client first, then detaches in the reverse order of attatchUIs.
     */
    private void detachUIs() {
        if (mCallBack != null)
            mCallBack.onStopHSMessageClient();
        mMainPresenter.getDrawViewPresenter().detachUi(drawView);
        mMainPresenter.detachUi(this);
    }

    /**
     * Synchronized and guarded by an empty views list, so repeated calls bind and attach only
     * once.
     */
    public synchronized void addWindowDrawView(int cb) {
        if(views != null && views.size() == 0){
            initViews();
            attatchUIs();
        }
    }

    /**
     * Removes each tracked view from the root, printing any exception, and then detaches.
     * detachUIs must run before drawView is nulled, because it passes drawView to detachUi.
     */
    public void removeWindowDrawView() {
        if (views != null && views.size() > 0) {
            try {
                for (int i = 0; i < views.size(); i++) {
                    View view = views.get(i);
                    if (view != null) {
                        ((ViewGroup) (getView())).removeView(view);
                    }
                }
                views.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        detachUIs();
        drawView = null;
        mtoolBoxlayout = null;
        mwb_bg_Image = null;
        pre_page = null;
        next_page = null;
    }

    private void initViews() {
        initDrawView();
    }

    private void initDrawView() {
        // Everything is looked up in the inflated root, so onCreateView must have run first.
        drawView = mtoolBoxlayout.findViewById(R.id.draw_view);
        toolBoxView = mtoolBoxlayout.findViewById(R.id.toolbox_id);
        drawView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch down on the canvas closes any open toolbox dialog, and returning false
                // lets the drawing still receive the event.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    toolBoxView.closeDialog(event);
                }
                return false;
            }
        });

        fanyeView=mtoolBoxlayout.findViewById(R.id.fanye);
        // Swallow touches so they don't reach the drawing surface below the page controls
        fanyeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The whiteboard background is inserted at child index 0 so it sits beneath the drawing
        // and controls, and it is tracked in views for later removal.
        if(NotePadType.equals(typeName1)){
            mwb_bg_Image =new ImageView(getContext());
            mwb_bg_Image.setImageResource(R.drawable.wb_background);
            mwb_bg_Image.setScaleType(ImageView.ScaleType.FIT_XY);
            // getWmParams supplies MATCH_PARENT width and height, so the image fills the layout.
            mtoolBoxlayout.addView(mwb_bg_Image,0,getWmParams());
            views.add(mwb_bg_Image);
        }
        else if (NotePadType.equals(typeName2)){

        }

        // Adding the root makes views non-empty, which stops addWindowDrawView from binding a
        // second time.
        views.add(mtoolBoxlayout);
        toolBoxView.setPenColorChangeListener(new ButtonLayout.PenColorChangeListener() {
            @Override
            public void onPenColorChangeListener(int colorId) {
                if (mCallBack != null) {
                    mCallBack.onPenColorChange(colorId);
                    // The presenter is told first, then the toolbox button shows the new colour.
                    toolBoxView.setPenColor(colorId);
                }
            }
        });

        pre_page = mtoolBoxlayout.findViewById(R.id.page_pre);
        next_page = mtoolBoxlayout.findViewById(R.id.page_next);
        page_num = mtoolBoxlayout.findViewById(R.id.page_numb);


        // The first icon state follows the same rules as prePage and nextPage.
        page_num.setText(mCurrentPageId+"/"+mPageSum);
        if(mCurrentPageId==1)
            pre_page.setImageResource(R.drawable.btn_page_left_gray_0);
        else
            pre_page.setImageResource(R.drawable.btn_page_left_gray);
        if(mPageSum==mCurrentPageId)
            next_page.setImageResource(R.drawable.btn_page_add_gray);
        else
            next_page.setImageResource(R.drawable.btn_page_next_gray);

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

        toolBoxView.setClickListener(new ButtonLayout.ClickListener() {
            @Override
            public void onClick(String action) {
                // Action strings come from ButtonLayout; unknown ones fall to default and do
                // nothing.
                switch (action) {
                    case "undo":
                        if (mCallBack != null) {
                            mCallBack.onUndo();
                        }
                        break;
                    case "redo":
                        if (mCallBack != null) {
                            mCallBack.onRedo();
                        }
                        break;
                    case "pen":
                        if (mCallBack != null) {
                            mCallBack.onPenBtnClick();
                            toolBoxView.setPenButtonSelect(true);
                            toolBoxView.setEraserButtonSelect(false);
                            toolBoxView.setColorButtonSelect(false);
                        }
                        break;
                    // Switches to pen drawing but leaves the button selection states unchanged.
                    case "color":

                        if (mCallBack != null) {
                            mCallBack.onPenBtnClick();
                        }
                        break;

                    case "eraser":
                        if (mCallBack != null) {
                            mCallBack.onEraserBtnClick();
                            toolBoxView.setEraserButtonSelect(true);
                            toolBoxView.setPenButtonSelect(false);
                            toolBoxView.setColorButtonSelect(false);
                        }
                        break;

                    // Without both storage permissions it asks for them with request code 1 and
                    // saves from onRequestPermissionsResult; otherwise it saves at once. Any
                    // exception is only printed.
                    case "save":
                        try{
                            int permission_read = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                            int permission_write = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (permission_read != PackageManager.PERMISSION_GRANTED || permission_write != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            } else {
                                CustomToast.makeText(getContext(), getResources().getText(R.string.page_saving), Toast.LENGTH_SHORT, 0, 0).show();

                                // The ink is drawn over the background image, centred.
                                // mwb_bg_Image exists only for the WhiteBoard type; otherwise the ink is saved alone.
                                Bitmap _ink=createViewBitmap(drawView);
                                Bitmap _bg=mwb_bg_Image == null ? null : createViewBitmap(mwb_bg_Image);
                                saveMyBitmap(getResources().getString(R.string.saveName),_bg == null ? _ink : combineBitmap(_bg,_ink));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        break;

                    case "close":

                        // Closing is handled by whoever listens for the local "board_event"
                        // broadcast.
                        Intent intent = new Intent("board_event");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        break;

                    case "clear":
                        // Toggles the dialog; the dismiss listener below also clears the flag, so
                        // closing the dialog some other way keeps the toggle correct.
                        if (isClearDialogShow==false) {
                            mClearScreenDialog.show();
                            isClearDialogShow=true;
                        }
                        else{mClearScreenDialog.dismiss();
                            isClearDialogShow=false;
                        }
                        break;

                    // The three width choices are 2, 4 and 6; 2 matches the default chosen in
                    // onActivityCreated.
                    case "mRelLinOne":
                        if (mCallBack != null) {
                            mCallBack.onPenWidthChange(2);
                        }
                        break;

                    case "mRelLinTwo":
                        if (mCallBack != null) {
                            mCallBack.onPenWidthChange(4);
                        }
                        break;

                    case "mRelLinThree":
                        if (mCallBack != null) {
                            mCallBack.onPenWidthChange(6);
                        }

                        break;

                    default:
                        break;
                }

            }
        });

        // Confirming the clear wipes the screen and switches back to the pen tool.
        pClickCallback = new ClearScreenDialog.ClearScreenClickCallback() {
            @Override
            public void onClick() {
                if (mCallBack != null){
                    mCallBack.onClearScreen();
                    mCallBack.onPenBtnClick();
                }
            }
        };

        mClearScreenDialog=new ClearScreenDialog(getContext(),pClickCallback);
        mClearScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isClearDialogShow=false;
            }
        });
        // A new dialog starts hidden, so the flag resets with it.
        isClearDialogShow=false;
    }

    @Override
    public int getID() {
        return 0;
    }

    public void finishMeeting() {
        removeWindowDrawView();
    }

    /**
     * Full-size, top-left, non-focusable parameters; initDrawView uses them as the layout
     * parameters of the background image.
     */
    public WindowManager.LayoutParams getWmParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        return wmParams;
    }

    /**
     * Like getWmParams, but with the position, size and gravity given by the caller, and
     * FLAG_LAYOUT_NO_LIMITS added.
     */
    public static WindowManager.LayoutParams getBackParams(int x, int y, int width, int height, int gravity) {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        wmParams.gravity = gravity;
        wmParams.x = x;
        wmParams.y = y;
        wmParams.width = width;
        wmParams.height = height;
        return wmParams;
    }

    @Override
    public void setCallback(MainPresenter.MainPresenterUiCallBack callback) {
        mCallBack = callback;
    }

    /**
     * Captures the whole window through the decor view's drawing cache and writes it as
     * screenshot.png to external storage when SDCardUtil reports it mounted, or else to the app
     * files folder. The fixed name means each capture overwrites the last one, mFilePath keeps the
     * last path, and any failure is ignored silently.
     */
    public void takeScreenShot(String fileName) {
        // 获取屏幕
        View dView = getActivity().getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(dView.getDrawingCache());
        if (bmp != null) {
            try {
                if (SDCardUtil.isSDCardMounted()) {
                    // 获取内置SD卡路径
                    String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                    mFilePath = sdCardPath + File.separator + "screenshot.png";
                } else {
                    String dataPath = getActivity().getFilesDir().getPath();
                    mFilePath = dataPath + File.separator + "screenshot.png";
                }

                // 获取文件
                File file = new File(mFilePath);
                FileOutputStream fos = new FileOutputStream(file);
                // PNG ignores the quality value of 50.
                bmp.compress(Bitmap.CompressFormat.PNG, 50, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference and does nothing once it is gone or has no
     * context. Each message carries the path of a saved file.
     */
    public class StaticHandler extends Handler{
        private WeakReference<NoteViewFragment> mRef;
        public StaticHandler(NoteViewFragment fragment){
            mRef = new WeakReference<NoteViewFragment> (fragment);
        }
        @Override
        public final void handleMessage (Message msg) {
            final NoteViewFragment ref = mRef.get();
            if (ref != null && ref.getContext() != null) {
                String str=(String) msg.obj;
                // The title is the last path segment, so "/a/b/name.png" gives "name.png".
                String [] strArray=str.split("/");
                String title=strArray[(strArray.length)-1];
                try{
                    // Adds the file to the image media store; a missing file only prints the
                    // trace.
                    MediaStore.Images.Media.insertImage(getContext().getApplicationContext().getContentResolver(),str,title,null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A media scan broadcast for the same file, so gallery apps pick it up.
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + str)));
                if(hostMachine.equals("Phone")){
                    CustomToast.makeText(getContext(), getResources().getText(R.string.page_saved_album), Toast.LENGTH_SHORT, 0, 0).show();
                }
                else{
                    // Outside the "Phone" case, the toast shows the full saved path.
                    CustomToast.makeText(getContext(), getResources().getText(R.string.page_saved) + str, Toast.LENGTH_SHORT, 0, 0).show();
                }
            }
        }
    }
}
