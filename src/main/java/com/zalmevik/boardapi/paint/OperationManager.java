/*
 * Tracks the drawing operations started by each touch pointer on a board page. Each create method
 * takes a fresh id from nextId, records it in idByPointer under the touch's pointer id and stores
 * the operation in operations. Later calls find the operation through that same slot, so an
 * operation must be created for a pointer before it is updated or stopped. stopOperation ends an
 * operation according to its type, and can instead hand an erase over to another pointer; ids of
 * ended operations are offered to operationQueue. clearFinished then drops operations that report
 * ready, while two counters track open path/erase and eraser operations.
 */
package com.zalmevik.boardapi.paint;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;

import com.zalmevik.boardapi.operation.EraseOperation;
import com.zalmevik.boardapi.operation.EraserOperation;
import com.zalmevik.boardapi.operation.PaintOperation;
import com.zalmevik.boardapi.operation.PathOperation;
import com.zalmevik.boardapi.operation.PointOperation;
import com.zalmevik.boardapi.util.BoardLog;
import com.zalmevik.boardapi.util.Constant;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/* 操作管理 */
public final class OperationManager {
	/**
	 * Last id handed out; it starts at 0, so the first id is 1.
	 */
	private int lastId = 0;

	/* 按触点索引的操作 id */
	public int[] idByPointer = new int[64];

	/* 所有操作 */
	public SparseArray<PaintOperation> operations = new SparseArray<PaintOperation>();

	/* 已结束的操作 id */
	public LinkedBlockingQueue<Integer> operationQueue = new LinkedBlockingQueue<Integer>();
	public Queue<Integer> pendingQueue = new LinkedBlockingQueue<Integer>();

	private int selectedId = -1;
	private boolean locked = false;
	/**
	 * Count of PATH and GERA operations created and not yet stopped or cleared.
	 */
	private int pathEraserCount = 0;
	/**
	 * Count of open ERA operations; canCreateEraser allows a new eraser only while this is 0, and
	 * stopOperations resets it.
	 */
	private int eraserCount = 0;

	public final PaintOperation createGestureOperation(TouchPoint point,Bitmap incBitMap) {
		BoardLog.log("operatetest","...................createGestureOper...........................");
		int newID = nextId();
		// pointerId indexes a 64-slot array, so it must be below 64 or this throws
		// ArrayIndexOutOfBoundsException; any earlier id in the slot is overwritten.
		idByPointer[point.pointerId] = newID;
		PaintOperation operate = new EraseOperation(point, newID,operationIdListener,incBitMap);
		operations.put(newID, operate);
		pathEraserCount++;
		BoardLog.log("float_check", "mPathEraserNums mPathEraserNums=" + pathEraserCount);
		return operate;
	}

	public final PaintOperation createAutoEraserOperation(TouchPoint point, int sizeEraser) {
		Log.i("eraseropt", ".........createGesEraserAu...............");
		int newID = nextId();
		idByPointer[point.pointerId] = newID;

		PointOperation operate = new PointOperation(point, newID, sizeEraser);
		operations.put(newID, operate);
		return operate;
	}
	
	public final PaintOperation createPathOperation(TouchPoint point,Paint paint) {
		BoardLog.log("operatetest","...................createPathOper...........................");
		int newID = nextId();
		idByPointer[point.pointerId] = newID;
		PaintOperation operate = new PathOperation(point, newID, paint,pathStopListener);
		BoardLog.log("operatetest","...................createPathOper.............operate.............."+operate);
		operations.put(newID, operate);
		pathEraserCount++;
		BoardLog.log("float_check", "createPathOper mPathEraserNums=" + pathEraserCount);
		return operate;
	}
	
	public final PaintOperation createEraserOperation(TouchPoint point, int eraserSize,
			Bitmap fileBitmap) {
		BoardLog.log("operatetest","...................createEraserOper...........................");
		int newID = nextId();
		idByPointer[point.pointerId] = newID;

		PaintOperation operate = new EraserOperation(point, newID, eraserSize, fileBitmap);
		operations.put(newID, operate);
		eraserCount++;
		return operate;
	}

	/**
	 * Passed to each EraseOperation; every id it reports is queued in operationQueue.
	 */
	private OperationIdListener operationIdListener = new OperationIdListener() {

		@Override
		public void onOperationId(int operationId) {
			operationQueue.offer(Integer.valueOf(operationId));
		}
	};

	/**
	 * Passed to each PathOperation; reported ids are queued the same way.
	 */
	private PathStopListener pathStopListener =new PathStopListener() {

		@Override
		public void onPathStop(int operationId) {
			BoardLog.log("meetingboard", "*********setPathOperationStop*****id="+operationId);
			operationQueue.offer(Integer.valueOf(operationId));
		}
	};
	
	/**
	 * Feeds the point to the pointer's operation and returns PATH or SEL only when update accepts
	 * the point and the operation has that type; otherwise, including when the pointer has no
	 * operation, it returns NONE.
	 */
	public final Constant.OpertationType getOperationType(TouchPoint point) {
		Constant.OpertationType operate = Constant.OpertationType.NONE;
		PaintOperation update = operations.get(idByPointer[point.pointerId]);
		if (update != null) {
			if (update.update(point)) {
				if (update.getType() == Constant.OpertationType.PATH) {
					operate = Constant.OpertationType.PATH;
				} else if (update.getType() == Constant.OpertationType.SEL) {
					operate = Constant.OpertationType.SEL;
				}
			}
		}
		return operate;
	}

	/**
	 * Ends the pointer's operation by type: PATH and ERA are finished but kept, with ERA's id
	 * queued; GERAAU and PATHAU are finished and removed; other types are finished and queued. All
	 * types except PATH, GERA and ERA are released at once, and those three are released in
	 * clearFinished once isReady.
	 */
	public final void stopOperation(TouchPoint point) {
		BoardLog.log("operatetest","............&&operate.isStop()==0.......StopOpertationInfo...........................");
		PaintOperation operate = operations.get(idByPointer[point.pointerId]);
		if (operate != null) {
			if(operate.getType() == Constant.OpertationType.SEL) {
				operate.finish(point);
			} else if (operate.getType() == Constant.OpertationType.GERA) {
				/* 查找与当前擦除关联且距离最近的自动擦除操作，由当前操作接管其触点 */
				boolean eraserAu = false;
				// Looks for a GERAAU operation whose index names this erase and whose last point
				// lies under 300 units from the erase's last point, keeping the nearest;
				// targetIdTmp ends as the last slot that holds this erase's id.
				int idTmp = operate.getId();
				PaintOperation gera = operations.get(idTmp);

				SerializablePointF OperaPoint = gera.getLastPoint();
				SerializablePointF oPointTmp;
				int targetIdTmp = 0;
				int targetId = 0;
				int target = -1;
				int index = 0;
				float tempDis = Float.MAX_VALUE;
				for (int id : idByPointer) {
					if (id == idTmp) {
						targetIdTmp = index;
					}
					PaintOperation oTmp = operations.get(id);
					if (oTmp != null) {
						Log.i("eraseropt", ".........getOperatetype..............." + oTmp.getType());
						if (oTmp.getType() == Constant.OpertationType.GERAAU) {

							if (((PointOperation) oTmp).index == idTmp) {
								oPointTmp = oTmp.getLastPoint();
								// The square root gives the range test, while the squared distance
								// td is enough to rank candidates because both grow together.
								if (Math.sqrt((OperaPoint.x - oPointTmp.x) * (OperaPoint.x - oPointTmp.x)
										+ (OperaPoint.y - oPointTmp.y) * (OperaPoint.y - oPointTmp.y)) < 300) {
									float td = (oPointTmp.x - OperaPoint.x) * (oPointTmp.x - OperaPoint.x)
											+ (oPointTmp.y - OperaPoint.y) * (oPointTmp.y - OperaPoint.y);
									Log.i("eraseropt", ".........tempDis..............." + td);
									if (tempDis > td) {
										target = index;
										targetId = id;
										tempDis = td;
									}
								}
							}
						}
					}
					index++;
				}
				Log.i("eraseropt", ".........targetIndex..............." + target);
				// Example: erase 5 on slot 0 and auto eraser 7 with index 5 on slot 2, 100 units
				// away. Slot 2 now maps to 5 and slot 0 to -1, and 7 is dropped, so the erase
				// continues under the other pointer without being finished.
				if (target != -1) {
					idByPointer[target] = idTmp;
					idByPointer[targetIdTmp] = -1;

					operations.remove(targetId);
					eraserAu = true;
				}
				// With no candidate, the erase is set to WAIT and finished, which lets
				// findEraserTarget resume it when a touch lands near its last point.
				if (!eraserAu) {
					locked = false;
					Log.i("framebuff", "..............isLockBitmap..............");
					operate.setStatus(Constant.EraserStatus.WAIT);
					operate.finish(point);
					pathEraserCount--;
					BoardLog.log("float_check", "StopOpertationInfo1 mPathEraserNums=" + pathEraserCount);
				}
			}else if(operate.getType() == Constant.OpertationType.GERAAU) {
				operate.finish(point);			
				operations.remove(operate.getId());
			} else if(operate.getType() == Constant.OpertationType.ERA){				
				eraserCount--;
				operate.finish(point);				
				operationQueue.offer(Integer.valueOf(operate.getId()));
				Log.i("meetingboard", "******ERA*****");
			} else if(operate.getType() == Constant.OpertationType.PATHAU) {				
				operate.finish(point);				
				idByPointer[point.pointerId] = -1;				
				operations.remove(operate.getId());
			} else if(operate.getType() == Constant.OpertationType.PATH){
				pathEraserCount--;
				BoardLog.log("meetingboard", "*****StopOpertationInfo3****mPathEraserNums=" + pathEraserCount);
				operate.finish(point);
			} else {
				operate.finish(point);
				operationQueue.offer(Integer.valueOf(operate.getId()));
				Log.i("meetingboard", "******else*****"+operationQueue.size());
			} 
			if (operate.getType() != Constant.OpertationType.PATH&&operate.getType() != Constant.OpertationType.GERA&&operate.getType()!=Constant.OpertationType.ERA) {
				operate.release();
			}
		}
	}

	/**
	 * Releases the operation behind each pointer slot and queues its id; the entries stay in
	 * operations and the slots keep their ids.
	 */
	public final void stopOperations() {
		eraserCount = 0;
		locked = false;
		Log.i("framebuff", "..............stopOperations..............");
		for (int id : idByPointer) {
			PaintOperation operate = operations.get(id);
			Log.i("0907test", "------stopOperations------operation="+operate) ;
			if (operate != null) {
				Log.i("0907test", "------stopOperations------id="+id) ;
				operate.release();
				operationQueue.offer(operate.getId());
				Log.i("meetingboard", "******stopOperations*********mOpertationQueue.size()="+operationQueue.size());
			}
		}
	}

	/**
	 * Fills the slot with a fresh id that has no operation, so lookups through that slot find
	 * nothing until a new operation is created for it.
	 */
	public final void consumeId(int index) {
		int newID = nextId();
		idByPointer[index] = newID;
		BoardLog.log("select", ".................consumeId................"+newID);
	}

	/**
	 * 移除已完成的操作
	 * 
	 * @return 是否没有未完成的操作
	 */
	public final boolean clearFinished() {
		// SEL operations are dropped whatever their state and clear selectedId. Other types are
		// dropped only once isReady, and PATH, GERA and ERA also lower pathEraserCount. Any
		// operation not yet ready makes the result false, and slots keep the ids that were
		// removed.
		boolean finished = true;
		for (int id : idByPointer) {
			PaintOperation operate = operations.get(id);
			if (operate != null) {
				if (operate.getType() == Constant.OpertationType.SEL) {
					operations.remove(id);
					selectedId = -1;
				} else if (operate.isReady()) {
					if (operate.getType() == Constant.OpertationType.PATH || operate.getType()==Constant.OpertationType.GERA ||operate.getType() == Constant.OpertationType.ERA) {
						pathEraserCount--;
					}
					operate.release();
					Log.i("notetest", ".....remove.........id......."+id);
					operations.remove(id);
				} else {
					finished = false;
				}
			}
		}
		return finished;
	}

	/**
	 * Example: if lastId is -2, the increment gives -1, which is skipped, so 0 is returned.
	 */
	public final int nextId() {
		lastId++;
		// 使用-1表示其他含义，将其跳过
		if (lastId == -1) {
			lastId++;
		}
		return lastId;
	}

	/**
	 * Scans operations in ascending id order for the first GERA whose last point is under 240
	 * units from the touch. A WAIT match is resumed: its status is set to NONE, it is finished
	 * with this point, the pointer slot is mapped to it, and -2 is returned. Any other match
	 * returns its id without remapping, and no match returns -1.
	 */
	public final int findEraserTarget(TouchPoint point) {
		int target = -1;
		float currentX = point.x;
		float currentY = point.y;
		int pId = point.pointerId;
		for (int index = 0; index < operations.size(); index++) {
			PaintOperation opera = operations.valueAt(index);
			if (opera != null && opera.getType() == Constant.OpertationType.GERA) {
				SerializablePointF ptTmp = opera.getLastPoint();
				double distance = Math.sqrt((currentX - ptTmp.x) * (currentX - ptTmp.x)
						+ (currentY - ptTmp.y) * (currentY - ptTmp.y));
				if (distance < 240) {
					if (opera.getStatus() == Constant.EraserStatus.WAIT) {
						opera.setStatus(Constant.EraserStatus.NONE);
						opera.finish(point);
						target = opera.getId();
						idByPointer[pId] = target;
						target = -2;
						break;
					} else {
						target = opera.getId();
						break;
					}

				}
			}
		}
		return target;
	}

	/**
	 * True only while no ERA operation is open.
	 */
	public final boolean canCreateEraser() {
		BoardLog.log("multisoft", "**canCreateEraserOperation*****mEraserNums="+eraserCount);
		return eraserCount == 0;
	}
	
	public interface PathStopListener {
		void onPathStop(int operationId);
	}

	public interface OperationIdListener {
		void onOperationId(int operationId);
	}
}
