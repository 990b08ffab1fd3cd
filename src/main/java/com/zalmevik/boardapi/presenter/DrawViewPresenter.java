/*
 * Runs the drawing view on the main thread. handleTouch turns local pointer events into
 * operations, publishes each event and redraws. A self-rescheduling poll every 20 ms, live while a
 * UI is attached, commits the operations that have ended and replays queued remote messages
 * through the same start, move and stop steps. All drawing state lives in the PageModel set by
 * changePage and in the bitmap from initBitmap; until both are set, touches are refused and render
 * leaves the bitmap alone. Undo, redo and clear go through the page's CommandManager and are
 * published only when they start locally.
 */
package com.zalmevik.boardapi.presenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.zalmevik.boardapi.command.CommandManager;
import com.zalmevik.boardapi.command.CreateCommand;
import com.zalmevik.boardapi.command.CustomPath;
import com.zalmevik.boardapi.config.GestureConfig;
import com.zalmevik.boardapi.operation.PaintOperation;
import com.zalmevik.boardapi.paint.OperationManager;
import com.zalmevik.boardapi.paint.PageModel;
import com.zalmevik.boardapi.paint.PaintElement;
import com.zalmevik.boardapi.paint.TouchPoint;
import com.zalmevik.boardapi.util.AppSession;
import com.zalmevik.boardapi.util.Constant;
import com.zalmevik.whiteboardsdk.HsMessageClient;
import com.zalmevik.whiteboardsdk.model.MotionEventModel;

import java.util.ArrayList;

/**
 * Presenter of the drawing view. Touches become operations of the current page's
 * OperationManager; finished strokes and erasures become commands of its CommandManager, which
 * are rendered into the draw bitmap. Local events are published through the HsMessageClient, and
 * the events it receives are replayed the same way on the main thread, because the operations
 * bind Handlers to the thread that builds them.
 */
public class DrawViewPresenter extends BaseUiPresenter<DrawViewPresenter.DrawViewPresenterUi, DrawViewPresenter.DrawViewPresenterUiCallBack>
        implements IDrawPresenter {
    private static final String TAG = "DrawViewPresenter";
    /**
     * A finished stroke reaches the command list at most about this long after its last event.
     */
    private static final int POLL_INTERVAL_MS = 20;

    public enum PenSate {
        PEN, ERASER, LOCERASER
    }

    public interface DrawViewPresenterUi extends BaseUiPresenter.Ui<DrawViewPresenterUiCallBack> {
        void upateDraw();

        void postUpateDraw();
    }

    public interface DrawViewPresenterUiCallBack {
        boolean onTouchEvent(MotionEvent event);

        void onDrawCallBack(Canvas canvas);
    }

    /**
     * Bound to the main looper, so poll, replay and the operations they create run on the main
     * thread whichever thread builds the presenter.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GestureConfig mGestureConfig = new GestureConfig();
    private PageModel mPage;
    private HsMessageClient mClient;
    private MainPresenter.MainUi mMainUi;
    private MainPresenter.DrawPresenterCallback mDrawPresenterCallback;
    PagePresenter mPagePresenter;
    private Bitmap mDrawBitmap;
    private Bitmap mEraserBitmap;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mPaintMode = Constant.PAINT_MODE_PEN;
    /**
     * Set by changeToPenMode while erasing, consumed when the eraser stroke is lifted, and cleared
     * by setPaintMode and resetParams.
     */
    private boolean mPenAfterEraser = false;
    private int mPenWidth = Constant.PEN_NIB_DEFAULT;
    private int mPenColor = Constant.PEN_COLOR_DEFAULT;
    private boolean mEnable = true;

    /**
     * Reschedules itself after each poll, so the loop runs until removeCallbacks stops it.
     */
    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            poll();
            mHandler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    @Override
    protected DrawViewPresenterUiCallBack createUiCallback(DrawViewPresenterUi ui) {
        return new DrawViewPresenterUiCallBack() {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return handleTouch(event);
            }

            @Override
            public void onDrawCallBack(Canvas canvas) {
                // Nothing is drawn until initBitmap supplies the bitmap.
                if (mDrawBitmap != null) {
                    canvas.drawBitmap(mDrawBitmap, 0, 0, null);
                }
            }
        };
    }

    @Override
    protected void onUiAttached(DrawViewPresenterUi ui) {
        super.onUiAttached(ui);
        // Removing before posting keeps a single loop running however often a UI attaches.
        mHandler.removeCallbacks(mPollRunnable);
        mHandler.post(mPollRunnable);
    }

    @Override
    protected void onUiDetached(DrawViewPresenterUi ui) {
        super.onUiDetached(ui);
        mHandler.removeCallbacks(mPollRunnable);
    }

    @Override
    protected void populateUi(DrawViewPresenterUi ui) {
        render();
    }

    public void setMainUi(MainPresenter.MainUi mainUi) {
        mMainUi = mainUi;
    }

    public void setHSMessageClient(HsMessageClient client) {
        mClient = client;
        // The size is copied only if initScreenSize already ran; calling initScreenSize later does
        // not reach a client set earlier.
        if (client != null && mScreenWidth > 0 && mScreenHeight > 0) {
            client.screenWidth = mScreenWidth;
            client.screenHeight = mScreenHeight;
        }
    }

    public void initScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    public void initBitmap(Bitmap drawBitmap, Bitmap eraserBitmap) {
        // mDrawBitmap is what render draws into; the eraser bitmap is handed to every eraser
        // operation.
        mDrawBitmap = drawBitmap;
        mEraserBitmap = eraserBitmap;
    }

    public void resetParams() {
        // Unlike setPaintMode, this does not notify the callback of the eraser state.
        mPaintMode = Constant.PAINT_MODE_PEN;
        mPenAfterEraser = false;
        mPenWidth = Constant.PEN_NIB_DEFAULT;
        mPenColor = Constant.PEN_COLOR_DEFAULT;
    }

    // ---- touch input ----

    private boolean handleTouch(MotionEvent event) {
        // With the whiteboard disabled or no page, the event is reported as unhandled and nothing
        // is published.
        if (!mEnable || mPage == null) {
            return false;
        }
        // Any mode other than pen erases, so ERASER and LOCALERASER both start eraser operations.
        boolean eraser = mPaintMode != Constant.PAINT_MODE_PEN;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // getActionIndex names the pointer that went down, so only that pointer starts an
                // operation.
                startOperation(new TouchPoint(event, event.getActionIndex()), eraser, mPenWidth, mPenColor);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event carries every pointer, so each one is fed to its operation.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    moveOperation(new TouchPoint(event, i));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                stopOperation(new TouchPoint(event, event.getActionIndex()));
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends every pointer still down.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    stopOperation(new TouchPoint(event, i));
                }
                break;
            default:
                break;
        }
        if (mClient != null) {
            // Published after local handling with command 0 and the current pen settings,
            // including events that matched no case above.
            mClient.sendHsMessage(0, event, eraser, mPenWidth, mPenColor);
        }
        // Only the last finger's UP or a CANCEL ends the pen return; POINTER_UP keeps erasing.
        // Example: changeToPenMode during an eraser stroke, then lifting the last finger, switches
        // to pen here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && eraser && mPenAfterEraser) {
            mPaintMode = Constant.PAINT_MODE_PEN;
            mPenAfterEraser = false;
        }
        // Shows the stroke in progress; the ended operation is committed by the next poll.
        render();
        return true;
    }

    private Paint createPaint(int width, int color) {
        // A new Paint per stroke, so a later setPenColor or setPenWidth does not change strokes
        // already started.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        return paint;
    }

    private void startOperation(TouchPoint point, boolean eraser, int width, int color) {
        OperationManager manager = mPage.operationManager;
        if (eraser) {
            // Erasers always use ERASER_SIZE_DEFAULT; the width and colour passed in are ignored.
            manager.createEraserOperation(point, Constant.ERASER_SIZE_DEFAULT, mEraserBitmap);
        } else {
            manager.createPathOperation(point, createPaint(width, color));
        }
    }

    private void moveOperation(TouchPoint point) {
        // All move handling happens inside OperationManager; the presenter adds nothing.
        mPage.operationManager.getOperationType(point);
    }

    private void stopOperation(TouchPoint point) {
        mPage.operationManager.stopOperation(point);
    }

    /**
     * Commits the operations the OperationManager reports as ended: a pen stroke becomes a
     * CreateCommand, an eraser pass a MutiEraserCommand over the strokes it crossed.
     */
    private boolean commitFinished() {
        if (mPage == null) {
            return false;
        }
        OperationManager manager = mPage.operationManager;
        CommandManager commands = mPage.commandManager;
        boolean changed = false;
        Integer id;
        // operationQueue holds the ids of ended operations and is drained completely on each call.
        while ((id = manager.operationQueue.poll()) != null) {
            PaintOperation operation = manager.operations.get(id);
            // Skipped when the operation is already gone, for instance after onGesture removed it.
            if (operation == null) {
                continue;
            }
            // Removed before committing, so render stops drawing it as an operation in progress.
            manager.operations.remove(id);
            if (operation.getType() == Constant.OpertationType.PATH) {
                CustomPath path = operation.getCustomPath();
                // size >> 1 halves the count, so a path whose points size is 0 or 1 is dropped
                // instead of committed.
                if (path != null && (path.getPoints().size >> 1) > 0) {
                    CreateCommand command = new CreateCommand(path, path.getPaint());
                    commands.addCommand(command);
                    commands.addDisplayCommand(command);
                }
            } else if (operation.getType() == Constant.OpertationType.ERA) {
                erase(operation.getRegion());
            }
            // Set even when nothing was committed, so render still runs and clears the in-progress
            // drawing.
            changed = true;
        }
        return changed;
    }

    private void erase(Region region) {
        if (region == null || region.isEmpty()) {
            return;
        }
        CommandManager commands = mPage.commandManager;
        SparseArray<ArrayList<CustomPath>> paths = commands.getCustomPaths();
        SparseArray<ArrayList<CustomPath>> erased = new SparseArray<ArrayList<CustomPath>>();
        for (int i = 0; i < paths.size(); i++) {
            // Only the first path stored under each key is tested against the region.
            CustomPath path = paths.valueAt(i).get(0);
            ArrayList<CustomPath> pieces = path.eraser(region);
            // A path counts as erased when erasing yields other than one piece, or one piece of a
            // different halved size. Example: a cut through the middle gives two pieces; a miss
            // gives one piece of equal size, which is left out.
            if (pieces.size() != 1 || (pieces.get(0).getPoints().size >> 1) != (path.getPoints().size >> 1)) {
                erased.put(paths.keyAt(i), pieces);
            }
        }
        if (erased.size() > 0) {
            // One call for the whole eraser pass, with every touched path under the same key as in
            // getCustomPaths.
            commands.genMultiEraserCommand(erased);
        }
    }

    /**
     * Draws the committed commands and the operations still in progress into the draw bitmap.
     */
    private void render() {
        if (mDrawBitmap != null && mPage != null) {
            // Cleared and fully redrawn on every call, so the cost grows with the number of
            // commands.
            mDrawBitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(mDrawBitmap);
            // Committed commands go first, and operations still in progress are drawn on top.
            mPage.commandManager.draw(canvas);
            SparseArray<PaintOperation> operations = mPage.operationManager.operations;
            for (int i = 0; i < operations.size(); i++) {
                PaintOperation operation = operations.valueAt(i);
                if (operation.getType() == Constant.OpertationType.PATH) {
                    if (operation.getCustomPath() != null) {
                        operation.getCustomPath().draw(canvas);
                    }
                } else {
                    // Operations that are not paths are drawn as their image at its x and y.
                    PaintElement image = operation.getImage();
                    if (image != null && image.bitmap != null) {
                        canvas.drawBitmap(image.bitmap, image.x, image.y, null);
                    }
                }
            }
        }
        // The UIs are told to refresh even when nothing could be drawn.
        for (DrawViewPresenterUi ui : getUis()) {
            ui.upateDraw();
        }
    }

    // ---- remote events ----

    private void poll() {
        // Local strokes that ended since the last poll are committed before any remote message is
        // replayed.
        boolean changed = commitFinished();
        if (mClient != null) {
            MotionEventModel model;
            while ((model = mClient.receiveQueue.poll()) != null) {
                replay(model);
                changed = true;
            }
            // The same events are offered to this queue too; page turns are taken from
            // receiveQueue above, in order with the strokes.
            mClient.secondaryReceiveQueue.clear();
            // Catches the operations that the replayed messages just stopped.
            changed |= commitFinished();
        }
        if (changed) {
            render();
        }
    }

    private void replay(MotionEventModel model) {
        String command = model.getCommand();
        try {
            // Replayed actions pass false, so they are not published back to the sender.
            if ("016".equals(command)) {
                clear(false);
            } else if ("012".equals(command)) {
                undo(false);
            } else if ("013".equals(command)) {
                redo(false);
            } else if ("034".equals(command) || "035".equals(command)) {
                if (mPagePresenter != null) {
                    // "034" passes true and "035" false to the page presenter.
                    mPagePresenter.onRemotePageTurn("034".equals(command));
                }
            } else if (mPage != null) {
                // The sender's id and pointer id together give the key that AppSession turns into
                // the slot used as this point's pointer index.
                int slot = AppSession.getInstance().allocateIndex((model.getId() + model.getPointId()).hashCode());
                TouchPoint point = new TouchPoint(slot, model.getX(), model.getY());
                if ("001".equals(command)) {
                    // The width arrives in hex and is divided by 10: "1e" gives 30, then 3; "5"
                    // gives 0 by integer division.
                    int width = Integer.parseInt(model.getWidth(), 16) / 10;
                    // Setting mode 3 starts an eraser operation, and any other value a pen.
                    startOperation(point, model.getSettingMode() == 3, width, Color.parseColor(model.getColor()));
                } else if ("003".equals(command)) {
                    stopOperation(point);
                } else if ("002".equals(command) || "000".equals(command)) {
                    moveOperation(point);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "replay, malformed message: " + model + " " + e);
        }
    }

    // ---- IDrawPresenter ----

    @Override
    public void initPageData(PageModel page) {
        changePage(page);
    }

    @Override
    public void changePage(PageModel page) {
        // The previous page keeps its own operations and commands; only the presenter's reference
        // moves.
        mPage = page;
        if (page != null) {
            // The listener reads mDrawPresenterCallback when it fires, so a callback set later
            // still receives changes.
            page.commandManager.setOnOperatingStatusChangedListener(new CommandManager.OnOperatingStatusChangedListener() {
                @Override
                public void onCanUndoChanged(boolean change) {
                    if (mDrawPresenterCallback != null) {
                        mDrawPresenterCallback.onUndoChanged(change);
                    }
                }

                @Override
                public void onCanRedoChanged(boolean change) {
                    if (mDrawPresenterCallback != null) {
                        mDrawPresenterCallback.onRedoChanged(change);
                    }
                }
            });
            // Pushes the new page's undo and redo state at once, but only to a callback set before
            // this call.
            if (mDrawPresenterCallback != null) {
                mDrawPresenterCallback.onUndoChanged(getCanUndo());
                mDrawPresenterCallback.onRedoChanged(getCanReDo());
            }
        }
        render();
    }

    @Override
    public void setPenWidth(int width) {
        // Applies to strokes started after this call and to the settings sent with published
        // events.
        mPenWidth = width;
    }

    @Override
    public int getBackGroudColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public void setPenColor(int color) {
        mPenColor = color;
    }

    @Override
    public void setMode(int mode) {
        setPaintMode(mode);
    }

    @Override
    public int getMode() {
        return mPaintMode;
    }

    @Override
    public void clearScreen() {
        clear(true);
    }

    @Override
    public void setPaintMode(int paintMode) {
        mPaintMode = paintMode;
        // An explicit mode change cancels a pending return to pen. The callback hears true only
        // for PAINT_MODE_ERASER, not for the local eraser.
        mPenAfterEraser = false;
        if (mDrawPresenterCallback != null) {
            mDrawPresenterCallback.onEarseareaChanged(isEarseArea());
        }
    }

    @Override
    public void reDo() {
        redo(true);
    }

    @Override
    public void unDo() {
        undo(true);
    }

    private void send(int command) {
        if (mClient != null) {
            // Command messages carry no event and a false eraser flag.
            mClient.sendHsMessage(command, null, false, mPenWidth, mPenColor);
        }
    }

    private void undo(boolean publish) {
        if (mPage == null) {
            return;
        }
        mPage.commandManager.undo();
        if (publish) {
            send(MotionEventModel.COMMAND_UNDO);
        }
        render();
    }

    private void redo(boolean publish) {
        if (mPage == null) {
            return;
        }
        mPage.commandManager.redo();
        if (publish) {
            send(MotionEventModel.COMMAND_REDO);
        }
        render();
    }

    private void clear(boolean publish) {
        if (mPage == null) {
            return;
        }
        // Runs through the command manager like any other command, then publishes and redraws.
        mPage.commandManager.genScreenDelCommand();
        if (publish) {
            send(MotionEventModel.COMMAND_CLEARSCREEN);
        }
        render();
    }

    @Override
    public boolean getCanReDo() {
        return mPage != null && mPage.commandManager.canReDo();
    }

    @Override
    public boolean getCanUndo() {
        return mPage != null && mPage.commandManager.canUndo();
    }

    @Override
    public GestureConfig getPaintData() {
        return mGestureConfig;
    }

    /**
     * A multi-finger gesture is not a stroke: the strokes its pointers started are dropped and
     * the pointers draw nothing more until they are lifted.
     */
    @Override
    public void onGesture(int x, int y, ArrayList<Integer> points) {
        if (mPage == null || points == null) {
            return;
        }
        OperationManager manager = mPage.operationManager;
        for (Integer pointerId : points) {
            // Each entry is a pointer id used as an index into idByPointer.
            int id = manager.idByPointer[pointerId];
            PaintOperation operation = manager.operations.get(id);
            if (operation != null) {
                // Released before removal; the id then has no entry, so commitFinished skips it if
                // it ends later.
                operation.release();
                manager.operations.remove(id);
            }
            // Runs even when no operation was found for the pointer.
            manager.consumeId(pointerId);
        }
        render();
    }

    @Override
    public boolean isEarseArea() {
        return mPaintMode == Constant.PAINT_MODE_ERASER;
    }

    @Override
    public boolean isContentView() {
        // True once the page has any committed path.
        return mPage != null && mPage.commandManager.getCustomPaths().size() > 0;
    }

    @Override
    public PenSate getCurrentOperate() {
        if (mPaintMode == Constant.PAINT_MODE_LOCALERASER) {
            return PenSate.LOCERASER;
        } else if (mPaintMode == Constant.PAINT_MODE_ERASER) {
            return PenSate.ERASER;
        }
        return PenSate.PEN;
    }

    @Override
    public int getBackgroundType() {
        // 0 when no page is set.
        return mPage != null ? mPage.pageType : 0;
    }

    /**
     * The pen comes back once the current (or next) eraser stroke is lifted.
     */
    @Override
    public void changeToPenMode() {
        // In pen mode nothing happens; otherwise the switch waits for handleTouch to see the
        // eraser lifted.
        if (mPaintMode != Constant.PAINT_MODE_PEN) {
            mPenAfterEraser = true;
        }
    }

    @Override
    public void setDrawPresenterCallback(MainPresenter.DrawPresenterCallback drawPresenterCallback) {
        mDrawPresenterCallback = drawPresenterCallback;
    }

    @Override
    public void setWhiteboardEnable(boolean flag) {
        mEnable = flag;
    }

    @Override
    public void changeToPenModeImmediate() {
        // Goes through setPaintMode, so the pending flag is cleared and the callback is notified
        // at once.
        setPaintMode(Constant.PAINT_MODE_PEN);
    }
}
