/*
 * Tracks touch pointers by giving each new pointer a fresh key and storing its down position in a
 * sparse array, then averages the stored positions into a center point. onPointerDown adds an
 * entry. onPointerUp queues its key and cancels any pending message 0. removeReleased drops the
 * queued entries later, so removal waits until the caller asks for it. On message 0 the handler
 * takes the pointer count from the message's MotionEvent, recomputes the center and reports it to
 * the listener as gesture type 0.
 */
package com.zalmevik.boardapi.gesture;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * 手势检测
 */
public final class GestureDetector2 {
	
	/**
	 * Incremented on every pointer down, so keys stay distinct even when a pointer id is reused.
	 */
	private int nextKey = 0;
	/**
	 * 触摸点ID到手势数据键值的映射
	 *
	 */
	private int[] keyByPointerId = new int[32];
	
	/** 当前监听到的触摸点个数 */
	public int pointerCount = 0;

	public ArrayList<Integer> pointerIds = new ArrayList<>();
	
    public SparseArray<GesturePoint> gesturePoints = new SparseArray<>();
	
	public ArrayList<Integer> removedKeys = new ArrayList<>();
	
	public boolean waiting = true;
	
	/** 当前检测到的手势中心点X */
	public float centerX;
	/** 当前检测到的手势中心点Y */
	public float centerY;
	public float minX;
	public float maxX;
	public float minY;
	public float maxY;
	
	/**
	 * 手势监听
	 *
	 */
	public static interface OnGestureListener {

		/**
		 * 接收到手势
		 * 
		 * @param x 接收到的手势中心点X
		 * @param y 接收到的手势中心点Y
		 * @param gesture 手势类型
		 * @param pointerCount 当前监听到的触摸点个数
		 */
		void onGesture(float x, float y, int gesture, int pointerCount);
	}
	
	public OnGestureListener listener;
	
	final class GesturePoint {
		float x;
		float y;
		
		GesturePoint(MotionEvent event) {
            int index = event.getActionIndex();
            x = event.getX(index);
            y = event.getY(index);
		}
	}
	
	/**
	 * The sums cover every stored point but are divided by pointerCount, so the result is the mean
	 * only while the two counts agree; points (0,0) and (10,20) with pointerCount 2 give center
	 * (5,10).
	 */
	public final void updateCenter() {
		float sumX = 0;
		float sumY = 0;
		GesturePoint point;
        for (int i = 0; i < gesturePoints.size(); i++) {
            point = gesturePoints.valueAt(i);
            sumX += point.x;
            sumY += point.y;
        }
        Log.i("gesture","......pointCount................."+pointerCount+"........mGestureDatas,size........"+gesturePoints.size());
		centerX = (sumX / pointerCount);
		centerY = (sumY / pointerCount);
	}
	
	/**
	 * Pointer ids index keyByPointerId directly, so they must be below 32; the stored position is
	 * the one at the action index, the pointer that just went down.
	 */
	public final void onPointerDown(MotionEvent event) {
		// 为该触摸点创建手势数据GesturePoint
		int pointerId = event.getPointerId(event.getActionIndex());
		int key = nextKey ++;
		keyByPointerId[pointerId] = key;
		
		GesturePoint point = new GesturePoint(event);
		gesturePoints.put(key, point);
	}
	
	public final void removeReleased() {
        int key;
        for(int i = 0 ;i < removedKeys.size();i++){
            key = removedKeys.get(i);
            gesturePoints.remove(key);
        }
		removedKeys.clear();
	}
	
	/**
	 * Queues the key even when no point is stored for it; only a known pointer clears waiting and
	 * cancels a pending message 0.
	 */
	public final void onPointerUp(MotionEvent event) {
		
		GesturePoint point = gesturePoints.get(keyByPointerId[event.getPointerId(event.getActionIndex())]);
		removedKeys.add(keyByPointerId[event.getPointerId(event.getActionIndex())]);
		if (point != null) {
			
			event.getX(event.getActionIndex());
			event.getY(event.getActionIndex());
			
            waiting = false;
            handler.removeMessages(0);
		}
	}
	/**
	 * The no-argument Handler runs on the looper of the creating thread; pointerCount is refreshed
	 * from the event before updateCenter, so the average divides by that count.
	 */
	public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                if (msg.obj instanceof MotionEvent) {
                    pointerCount = ((MotionEvent) msg.obj).getPointerCount();
                }
                updateCenter();
                // 得到手势
                if (listener != null) {
                    MotionEvent event = (MotionEvent)msg.obj;
                    // 得到当前监听到的触摸点个数
                    pointerCount = event.getPointerCount();
                    listener.onGesture(centerX, centerY, 0, pointerCount);
                }
                waiting = false;
            }
        }
    };
}
