/*
 * Records one freehand stroke from touch input into a CustomPath, using delayed handler messages
 * to time its phases. The constructor schedules MSG_TIMER_REACH after 100 ms, then MSG_READY and
 * the end of the gesture window after 200 ms. update extends the curve until finish sets
 * stopState, and it reports true once, on its first call after drawing has started. finish posts
 * MSG_STOP, immediately or after 200 ms if the gesture window is still open. MSG_STOP hands
 * commandId to the stop listener.
 */
package com.zalmevik.boardapi.operation;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalmevik.boardapi.command.CustomPath;
import com.zalmevik.boardapi.paint.OperationManager.PathStopListener;
import com.zalmevik.boardapi.paint.PaintElement;
import com.zalmevik.boardapi.paint.PointBuffer;
import com.zalmevik.boardapi.paint.SerializablePointF;
import com.zalmevik.boardapi.paint.TouchPoint;
import com.zalmevik.boardapi.util.Constant;

public final class PathOperation extends EmptyOperation {
	private Constant.OpertationType operationType = Constant.OpertationType.PATH;
	/**
	 * Returned by getId and passed to the stop listener.
	 */
	int commandId = -1;
	PointBuffer pathState;
	float downX = -1;
	float downY = -1;
	private float startX;
	private float startY;
	CustomPath path;

	protected transient float firstX;
	protected transient float firstY;

	
	protected transient float currentX;
	protected transient float currentY;
	protected transient float prevX;
	protected transient float prevY;
	

	private boolean canStart = true;
	boolean drawStarted = false;
	private boolean hasReported = false;
	private PaintElement paintSettings = null;
	boolean isNeedCheckGesture = false;

	private boolean forceStop = false;
	private int stopState = 0; 

	PathStopListener stopListener;
	
	private Rect regionRect = new Rect();
	boolean isTimerActive = false;

	public PathOperation(TouchPoint touchPoint, int id, Paint paint, PathStopListener stopListener) {

		path = new CustomPath(touchPoint, paint);
		commandId = id;
		pathState = new PointBuffer();
		startX = touchPoint.x;
		startY = touchPoint.y;
    	currentX = prevX = firstX = touchPoint.x;
    	currentY = prevY = firstY = touchPoint.y;
    	canStart = true;
    	drawStarted = false;
    	stopState = 0;
		// handler is set by its field initializer before this body runs. Handler's no-argument
		// constructor binds it to the constructing thread's Looper, so these messages are handled
		// there.
		handler.sendEmptyMessageDelayed(MessageHandler.MSG_READY, 200);
		isNeedCheckGesture = true;
		handler.sendEmptyMessageDelayed(MessageHandler.MSG_CHECKG_ESTURE, 200);
		this.stopListener = stopListener;
		isTimerActive = true;
		handler.sendEmptyMessageDelayed(MessageHandler.MSG_TIMER_REACH, 100);
	}

	final class MessageHandler extends Handler {
		public static final int MSG_READY = 0;
		public static final int MSG_CHECKG_ESTURE = 1;
		public static final int MSG_TIMER_REACH = 3;
		public static final int MSG_STOP = 2;
		
		@Override
		public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MessageHandler.MSG_READY:
					drawStarted = true;
					break;
				case MessageHandler.MSG_CHECKG_ESTURE:					
					isNeedCheckGesture = false;
					break;
					
				case MessageHandler.MSG_TIMER_REACH:
					isTimerActive = false;
					break;
					
				case MessageHandler.MSG_STOP:
					// Cancelling a pending MSG_READY keeps drawStarted from turning true after the
					// stroke has stopped.
					pathState.pointCount = 0;
					handler.removeMessages(MessageHandler.MSG_READY);
					Log.i("meetingboard", "***MSG_STOP***mOnPathOperationStopListener="+stopListener);
					if (stopListener != null) {
						stopListener.onPathStop(PathOperation.this.commandId);
					}
					break;
				}
			}
	}

	MessageHandler handler = new MessageHandler();


	/**
	 * Adds a straight segment to both the path and its element.
	 */
	private void appendPoint(PointF point) {
		
				float x = point.x;
				float y = point.y;		
				float dx = Math.abs(x - prevX);
				float dy = Math.abs(y - prevY);
				if (path instanceof CustomPath) {
					path.lineTo(x, y);
				}
				path.getElement().lineTo(x, y);
				Log.i("erasertest", "draw now point is "+x+" "+y);

	}

	@Override
	public final Constant.OpertationType getType() {
		return operationType;
	}

	@Override
	public final void finish(TouchPoint point) {
		Log.i("meetingboard", "******isNeedCheckGesture="+isNeedCheckGesture);

		// With stopState set to 1, later update calls repeat the last point instead of extending
		// the curve. Removing any queued MSG_STOP first leaves one pending stop per finish.
		stopState = 1;
		if(isNeedCheckGesture){
			handler.removeMessages(MessageHandler.MSG_STOP);
			handler.sendEmptyMessageDelayed(MessageHandler.MSG_STOP, 200);
		}else{
			handler.removeMessages(MessageHandler.MSG_STOP);
			handler.sendEmptyMessage(MessageHandler.MSG_STOP);
		}
		PointF tempP = new PointF();
		// The last point's index is (size >> 1) - 1; for example, size 6 holds three points and
		// gives index 2.
		tempP = path.getPoints().getPoint((path.getPoints().size >> 1) - 1);
		appendPoint(tempP);
		Log.i("co_work", "the last point" + tempP.x + " " + tempP.y);
		Log.i("co_work", "the last  mCustonP point" + path.getPoints().getPoint((path.getPoints().size >> 1) - 1).x
				+ " " + path.getPoints().getPoint((path.getPoints().size >> 1) - 1).y);

	}

	/**
	 * Unlike finish, release posts no MSG_STOP, so the listener is not called from here.
	 */
	@Override
	public final void release() {
		stopState = 1;
		pathState.pointCount = 0;
		handler.removeMessages(MessageHandler.MSG_READY);
	}

	@Override
	public final boolean update(TouchPoint touchPoint) {
		Log.i("co_work", "pathoperation update and isstop = " + stopState);
		boolean isReport = false;

		// hasReported makes this true only once: on the first update after MSG_READY has set
		// drawStarted.
		if (!hasReported && canStart && drawStarted) {
			isReport = true;
			hasReported = true;
		}
		if (stopState != 1) {
			float dx = 0f;
			float dy = 0f;
			// Passes zero offsets, the touch point as the end, and false.
			path.quadTo(dx, dy, touchPoint.x, touchPoint.y, false);
		} else {
			PointF tempP = new PointF();
			tempP = path.getPoints().getPoint((path.getPoints().size >> 1) - 1);
			appendPoint(tempP);
		}
		
		return isReport;
	}

	@Override
	public final CustomPath getCustomPath() {
		return path;
	}
	
	@Override
	public final int getId() {
		return commandId;
	}

	@Override
	public final SerializablePointF getLastPoint() {
		// Returns null when the path has no points; otherwise it returns a new SerializablePointF
		// holding the last point's coordinates.
		int size = path.getPoints().size >> 1;
		if (size > 0) {
			float x = path.getPoints().getPoint(size - 1).x;
			float y = path.getPoints().getPoint(size - 1).y;
			return new SerializablePointF(x, y);
		}
		return null;
	}

	@Override
	public final boolean isEraser() {
		return false;
	}

	@Override
	public final PaintElement getImage() {
		return paintSettings;
	}



	@Override
	public final boolean isReady() {
		// True until MSG_READY sets drawStarted, or whenever forceStop is set.
		return !drawStarted || forceStop;
	}

}
