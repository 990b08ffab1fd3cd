/*
 * Connects the main whiteboard screen to a drawing presenter and a page presenter. The constructor
 * creates both, onInited initializes them and creates the gesture detector, onUiAttached hands
 * them the UI, and onUiDetached takes it back. UI actions arrive through the callback object built
 * in createUiCallback and are forwarded to those presenters. Starting and stopping the
 * HsMessageClient works directly on its queues, publish thread, handler thread and handler,
 * guarded by its connectbyerror flag. gestureDetect and stopGesture dereference the detector
 * without a check, so onInited must run before either is called.
 */
package com.zalmevik.boardapi.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zalmevik.boardapi.gesture.GestureDetector2;
import com.zalmevik.boardapi.util.AppSession;
import com.zalmevik.boardapi.util.SystemConfig;
import com.zalmevik.whiteboardsdk.HsMessageClient;

/**
 *主页面的presenter
 */
public class MainPresenter extends BaseUiPresenter<MainPresenter.MainPresenterUi,MainPresenter.MainPresenterUiCallBack> {
    /**
     * Holds the attached UI only when it is a MainUi; it is set back to null on detach.
     */
    private MainUi mMainUi=null;
    /**
     * Created in onInited and never checked for null, so gestureDetect and stopGesture need
     * onInited to have run first.
     */
    private GestureDetector2 mgeDetectManager;
    /**
     * Installed on the detector in onUiAttached and removed in onUiDetached; in this class only
     * the ACTION_UP/ACTION_CANCEL branch of gestureDetect invokes it, always with type 1.
     */
    private GestureDetector2.OnGestureListener mGestureListener = new GestureDetector2.OnGestureListener() {
        @Override
        public void onGesture(float centerX, float centerY, int type, int fingerCount) {//type==0手势还未抬起,type==1手势抬起
            Log.i("gesturetest","...........type..........."+type  + "x=" + centerX + ",y=" + centerY);
            Log.i("gesturetest", "...........point...........".concat(String.valueOf(fingerCount)));
        }
    };



    /**
     * Both child presenters are assigned only in the constructor, so the null checks in the
     * callbacks pass once construction finishes.
     */
    private DrawViewPresenter mDrawViewPresenter;
    private PagePresenter mPagePresenter;
    /**
     * Stays null until onStartHSMessageClient runs; onStopHSMessageClient dereferences it without
     * a check, so a stop must follow a start.
     */
    private HsMessageClient mHSMessageClient;


    /**
     * Only creates the child presenters; their init calls and the link between them happen later,
     * in onInited.
     */
    public MainPresenter() {
        mDrawViewPresenter = new DrawViewPresenter();
        mPagePresenter = new PagePresenter();
    }

    @Override
    protected MainPresenterUiCallBack createUiCallback(MainPresenterUi ui) {
        // Each callback forwards to the draw or page presenter, apart from the messaging start and
        // stop, which drive the client's threads here.
        return new MainPresenterUiCallBack() {
            @Override
            public void onEraserBtnClick() {
                if(mDrawViewPresenter!=null){
                    // Sets paint mode 2 directly, while the local eraser uses mode 20 and then
                    // calls changeToPenMode.
                    mDrawViewPresenter.setPaintMode(2);
                }

            }

            @Override
            public void onPenBtnClick() {
                if(mDrawViewPresenter!=null){
                    mDrawViewPresenter.changeToPenModeImmediate();
                }
            }

            @Override
            public void onLocalEraserBtnClick() {
                // Works as a toggle: the first press sets mode 20 and calls changeToPenMode, and a
                // press while LOCERASER is current switches straight back to the pen.
                if(mDrawViewPresenter.getCurrentOperate()!=DrawViewPresenter.PenSate.LOCERASER){//非橡皮
                    mDrawViewPresenter.setPaintMode(20);
                    mDrawViewPresenter.changeToPenMode();
                }else{//已经是橡皮,切换到笔
                    mDrawViewPresenter.changeToPenModeImmediate();
                }
            }

            @Override
            public void onClearScreen() {
                if(mDrawViewPresenter!=null)
                    mDrawViewPresenter.clearScreen();
            }

            @Override
            public void onUndo() {
                mDrawViewPresenter.unDo();
            }

            @Override
            public void onRedo() {
                mDrawViewPresenter.reDo();
            }

            @Override
            public void onPageChangeCallBack(PagePresenter.PageChangeCallBack pageChangeCallBack) {
                // Stores the listener in the page presenter; each call replaces the one set
                // before.
                mPagePresenter.setPageChangeCallBack(pageChangeCallBack);
            }

            @Override
            public void onNextPage() {
                mPagePresenter.nextPage();
            }

            @Override
            public void onPrePage() {
                mPagePresenter.prePage();
            }

            @Override
            public void setProvider(Context context) {
                AppSession appSession = AppSession.getInstance();
                // Settings are created only once, so later calls with another Context keep the
                // first SystemConfig.
                if (appSession.settings == null) {
                    appSession.settings = new SystemConfig(context);
                }
            }

            @Override
            public void onStartHSMessageClient(String clientId,String brokerPort,String topic,String clientIpAddress) {
                mHSMessageClient = new HsMessageClient(clientId,brokerPort,topic,clientIpAddress);
                HsMessageClient client = mHSMessageClient;
                Log.i("HSMessageClient", "start");
                // Setup runs only while connectbyerror is 0. If the client already reports a started
                // state, thread and handler setup is skipped, but the client is still handed to
                // both presenters below.
                if (client.connectbyerror.get() != 0) {
                    Log.i("HSMessageClient", "HsMessage has start,return");
                } else {
                    // The queues are emptied before the threads start, so no items left from an
                    // earlier session are processed.
                    client.receiveQueue.clear();
                    client.secondaryReceiveQueue.clear();
                    client.sendQueue.clear();
                    Log.i("HSMessageClient", "startPublishThread: publishThread == " + client.publishThread);
                    if (client.publishThread == null) {
                        client.publishThread = client.new PublishThread();
                        client.publishThread.setName("PublishThread");
                    }
                    // The isAlive check keeps start from being called on a running thread, which
                    // Thread.start rejects.
                    if (!client.publishThread.isAlive()) {
                        client.publishThread.start();
                    }
                    Log.i("HSMessageClient", "startMQTTThread: handlerThread == " + client.handlerThread);
                    if (client.handlerThread == null) {
                        client.handlerThread = new HandlerThread("MQTTThread");
                    }
                    // The HandlerThread must be started before getLooper below can return its
                    // looper for the handler.
                    if (!client.handlerThread.isAlive()) {
                        client.handlerThread.start();
                    }
                    // The flag is set before the connect message is posted, so a repeated start
                    // takes the skip branch.
                    client.connectbyerror.set(1);
                    if (client.handler == null) {
                        client.handler = new HsMessageClient.ClientHandler(client, client.handlerThread.getLooper());
                    }
                    // 在MQTT线程中开始连接
                    client.handler.removeMessages(0);
                    client.handler.sendEmptyMessage(0);
                }
                mDrawViewPresenter.setHSMessageClient(mHSMessageClient);
                mPagePresenter.setHSMessageClient(mHSMessageClient);
            }

            @Override
            public void onStopHSMessageClient() {
                HsMessageClient client = mHSMessageClient;
                Log.i("HSMessageClient", "stop");
                // The flag is reset first, so a later start runs the whole setup again.
                client.connectbyerror.set(0);
                if (client.handler != null) {
                    client.handler.removeMessages(0);
                    // Passing a null token removes every pending message and runnable on this
                    // handler.
                    client.handler.removeCallbacksAndMessages(null);
                }
                client.handler = null;
                Log.i("HSMessageClient", "stopMQTTThread: handlerThread == " + client.handlerThread);
                if (client.handlerThread != null && client.handlerThread.isAlive()) {
                    try {
                        // quit discards the looper's pending messages; a quit HandlerThread cannot
                        // be started again, so the field is nulled below for the next start to
                        // create a new one.
                        client.handlerThread.quit();
                    } catch (Exception e) {
                        // 忽略退出线程时的异常
                    }
                }
                client.handlerThread = null;
                // Called only after the handler and its thread are torn down.
                client.disconnect();
                Log.i("HSMessageClient", "stopPublishThread: publishThread == " + client.publishThread);
                if (client.publishThread != null && client.publishThread.isAlive()) {
                    HsMessageClient.PublishThread publishThread = client.publishThread;
                    // Clearing the runing flag and interrupting the inner thread, when one is set,
                    // tells the publish loop to stop.
                    publishThread.runing = false;
                    if (publishThread.thread != null) {
                        publishThread.thread.interrupt();
                    }
                }
                // This is nulled for the same reason as handlerThread: the next start must create a
                // fresh PublishThread.
                client.publishThread = null;
                // The queues are cleared last, so items added while shutting down are dropped as
                // well.
                client.receiveQueue.clear();
                client.secondaryReceiveQueue.clear();
                client.sendQueue.clear();
            }

            @Override
            public void resetParams() {
                if(mDrawViewPresenter!=null)
                    mDrawViewPresenter.resetParams();
            }

            @Override
            public void onPenWidthChange(int width) {
                if(mDrawViewPresenter!=null)
                    mDrawViewPresenter.setPenWidth(width);
            }

            @Override
            public void onPenColorChange(int color) {
                if(mDrawViewPresenter!=null)
                    mDrawViewPresenter.setPenColor(color);
            }

            @Override
            public void setWhiteboardEnable(boolean enable) {
                if(mDrawViewPresenter!=null)
                    mDrawViewPresenter.setWhiteboardEnable(enable);
            }
        };
    }

    public DrawViewPresenter getDrawViewPresenter() {
        return mDrawViewPresenter;
    }

    public PagePresenter getPagePresenter(){
        return mPagePresenter;
    }

    @Override
    protected void onInited(){
        super.onInited();
        // Both presenters are initialized before the page presenter is linked to the draw
        // presenter.
        mDrawViewPresenter.init();
        mPagePresenter.init();
        mPagePresenter.setDrawPresenter(mDrawViewPresenter);
        mgeDetectManager = new GestureDetector2();
    }

    @Override
    protected void onUiAttached(MainPresenterUi ui) {
        super.onUiAttached(ui);
        Log.i("co_work","......mainpresenter..onUiattached............");
        // The link is set again on every attach, in case the presenter was initialized with an
        // earlier UI.
        mPagePresenter.setDrawPresenter(mDrawViewPresenter);
        // Only a MainUi reaches the child presenters; other MainPresenterUi types still trigger
        // the page setup below.
        if(ui instanceof MainUi){
            mMainUi = (MainUi) ui;
            mDrawViewPresenter.setMainUi((MainUi)ui);
            mPagePresenter.setMainUi((MainUi)ui);
        }



        // Prepares the meeting file name before pageInit runs, on every attach.
        mPagePresenter.tryCreateMeetingFileName();
        mPagePresenter.pageInit();
        mgeDetectManager.listener = mGestureListener;
    }

    @Override
    protected void onUiDetached(MainPresenterUi ui) {
        super.onUiDetached(ui);
        Log.i("co_work","......mainpresenter..onUiDetached............");

        if(ui instanceof MainUi){
            mMainUi = null;
            mDrawViewPresenter.setMainUi(null);
            mPagePresenter.setMainUi(null);
            // The page presenter gets its own detach notice only when the UI was a MainUi.
            mPagePresenter.onUiDetached();
        }
        // Cleared so that touches ending after detach report nothing.
        mgeDetectManager.listener = null;
    }

    /**
     * Base UI type tied to MainPresenterUiCallBack; the child presenters accept only the MainUi
     * subtype.
     */
    public interface MainPresenterUi extends BaseUiPresenter.Ui<MainPresenterUiCallBack> {


    }

    public interface MainUi extends MainPresenterUi {


    }

    public interface MainPresenterUiCallBack{
        /**
         * 笔按钮点击
         */
        void onPenBtnClick();

        /**
         * 橡皮擦按钮点击
         */
        void onEraserBtnClick();
        /**
         * 局部擦除按钮点击
         */
        void onLocalEraserBtnClick();
        /**
         * 清屏按钮点击
         */
        void onClearScreen();

        /**
         * 撤销操作
         */
        void onUndo();

        /**
         * 重做操作
         */
        void onRedo();

        /**
         * 翻下一页
         */
        void onNextPage();

        /**
         * 翻上一页
         */
        void onPrePage();
        void onPageChangeCallBack(PagePresenter.PageChangeCallBack pageChangeCallBack);

        void setProvider(Context context);
        /**
         * 开启订阅，分别为clientId、brokerPort、topic、clientIpAddress
         */
        void onStartHSMessageClient(String clientId,String brokerPort,String topic,String clientIpAddress);
        void onStopHSMessageClient();

        void resetParams();

        void onPenWidthChange(int width);

        void onPenColorChange(int color);

        void setWhiteboardEnable(boolean enable);


    }

    /**
     * ACTION_DOWN always sets waiting back to true and clears the buffers, so a new touch sequence
     * restarts tracking even after stopGesture. For any other action the method returns early
     * while waiting is false.
     */
    public void gestureDetect(MotionEvent event) {
        GestureDetector2 detector = this.mgeDetectManager;
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            detector.waiting = true;
            detector.gesturePoints.clear();
            detector.removedKeys.clear();
        }
        if (!detector.waiting) {
            return;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Records every pointer id, starts the bounding box at the first touch point, and
                // schedules a what=0 long-press message after the system long-press timeout, with
                // the event attached as obj.
                detector.pointerCount = event.getPointerCount();
                detector.pointerIds.clear();
                for (int index = 0; index < detector.pointerCount; index++) {
                    detector.pointerIds.add(event.getPointerId(index));
                }
                detector.onPointerDown(event);
                detector.minX = detector.maxX = event.getX();
                detector.minY = detector.maxY = event.getY();
                // 长按超时后由handler处理
                Message message = new Message();
                message.what = 0;
                message.obj = event;
                detector.handler.sendMessageDelayed(message, ViewConfiguration.getLongPressTimeout());
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The pending long press is cancelled before the center is computed; pointerCount
                // is the value recorded at the last down.
                detector.handler.removeMessages(0);
                detector.onPointerUp(event);
                detector.updateCenter();
                if (detector.listener != null) {
                    detector.listener.onGesture(detector.centerX, detector.centerY, 1, detector.pointerCount);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Released pointers are removed before the new one is added, and the long-press
                // timer restarts for the new finger set.
                detector.removeReleased();
                detector.onPointerDown(event);
                detector.handler.removeMessages(0);
                detector.pointerCount = event.getPointerCount();
                detector.pointerIds.clear();
                for (int index = 0; index < detector.pointerCount; index++) {
                    detector.pointerIds.add(event.getPointerId(index));
                }
                Message message = new Message();
                message.what = 0;
                message.obj = event;
                detector.handler.sendMessageDelayed(message, ViewConfiguration.getLongPressTimeout());
                // 更新手指触点的包围范围
                if (event.getX(event.getActionIndex()) < detector.minX) {
                    detector.minX = event.getX(event.getActionIndex());
                } else if (event.getX(event.getActionIndex()) > detector.maxX) {
                    detector.maxX = event.getX(event.getActionIndex());
                }
                if (event.getY(event.getActionIndex()) < detector.minY) {
                    detector.minY = event.getY(event.getActionIndex());
                } else if (event.getY(event.getActionIndex()) > detector.maxY) {
                    detector.maxY = event.getY(event.getActionIndex());
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting one finger restarts the long-press timer, so the remaining fingers can
                // still trigger a long press after the timeout.
                detector.handler.removeMessages(0);
                Message message = new Message();
                message.what = 0;
                message.obj = event;
                detector.handler.sendMessageDelayed(message, ViewConfiguration.getLongPressTimeout());
                detector.onPointerUp(event);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reports whether undo, redo and the erase area are currently available; this class only
     * declares it.
     */
    public interface DrawPresenterCallback {

        void onUndoChanged(boolean undoEnable);
        void onRedoChanged(boolean redoEnable);
        void onEarseareaChanged(boolean erasearea);
    }

    /**
     * Forwards without a null check, unlike initBitmap; the draw presenter exists from
     * construction on.
     */
    public void initScreenSize(int width,int height){
        mDrawViewPresenter.initScreenSize(width,height);
    }

    public void initBitmap(Bitmap bitmap, Bitmap resultBitmap) {
        if(mDrawViewPresenter!=null)
            mDrawViewPresenter.initBitmap(bitmap,resultBitmap);
    }

    /**
     * Cancels any pending long press and sets waiting to false, so gestureDetect ignores events
     * until the next ACTION_DOWN.
     */
    public void stopGesture(){
        GestureDetector2 detector = this.mgeDetectManager;
        detector.handler.removeMessages(0);
        detector.waiting = false;
    }

}
