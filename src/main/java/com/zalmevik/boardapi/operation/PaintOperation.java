/*
 * Declares the contract for a board operation that a touch starts, update extends and finish
 * closes, exposing its type, id, region, last point, drawable element and eraser status.
 */
package com.zalmevik.boardapi.operation;

import android.graphics.Region;

import com.zalmevik.boardapi.command.CustomPath;
import com.zalmevik.boardapi.paint.PaintElement;
import com.zalmevik.boardapi.paint.SerializablePointF;
import com.zalmevik.boardapi.paint.TouchPoint;
import com.zalmevik.boardapi.util.Constant;

public interface PaintOperation {
	public Constant.OpertationType getType();
	public void finish(TouchPoint event);
	public void setStatus(Constant.EraserStatus status);
	public CustomPath getCustomPath();
	public Region getRegion();
	public int getId();
	public SerializablePointF getLastPoint();
	public void release();
	public boolean isEraser();
	public boolean update(TouchPoint event);
	public PaintElement getImage();
	public boolean isReady();
	public Constant.EraserStatus getStatus();
}
