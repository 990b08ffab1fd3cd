/*
 * Base for anything drawn on the board. It holds an element of type T, a bounding region, its own
 * CommandPaint and an erased flag. Subclasses supply drawing, cloning, copying with an offset,
 * selection and the geometry of elementTransform. transform is the fixed entry point: it checks
 * the target and resets it, then runs the subclass transform and, on success, the paint transform.
 */
package com.zalmevik.boardapi.command;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zalmevik.boardapi.page.CustomDisplayPath;

import java.util.HashMap;

public abstract class DisplayElement<T> implements Cloneable {

	protected RectF mRegion;	// 区域范围
	protected CommandPaint mPaint; // 画笔属性
	protected T mElement; // 对象本身
	protected boolean isErased;

	/**
	 * Takes only the paint from clone; the region starts empty and is not taken from clone.
	 */
	public DisplayElement(DisplayElement<T> clone, T element) {
		mRegion = new RectF();
		isErased = false;
		mPaint = new CommandPaint(clone.mPaint);
		mElement = element;
	}

	public DisplayElement(T element, Paint paint) {
		mRegion = new RectF();
		isErased = false;
		mPaint = new CommandPaint(paint);
		mElement = element;
	}

	@Override
	protected abstract DisplayElement<T> clone();

	public abstract DisplayElement<T> copy(float dx, float dy);

	/**
	 * The base returns null; EraserCommand uses this result as its new element and reads its
	 * region from it.
	 */
	public DisplayElement delete() {
		return null;
	}

	public abstract void draw(Canvas canvas, Paint paint);

	protected abstract boolean elementTransform(DisplayElement<T> element, CommandMatrix matrix);

	public abstract HashMap<String, Object> getCacheData();

	public T getElement() {
		return mElement;
	}

	public abstract boolean getIsSelected();

	public CommandPaint getPaint() {
		return mPaint;
	}

	public abstract CustomDisplayPath.PointArray getPoints();

	public RectF getRegin() {
		return mRegion;
	}

	public boolean isErased() {
		return isErased;
	}

	protected abstract void reset();

	public abstract DisplayElement select(boolean selected);

	public void setErased(boolean isErased) {
		this.isErased = isErased;
	}

	public final boolean transform(DisplayElement<T> element, CommandMatrix matrix) {
		// Returns false for a null target, a null matrix, or a target of another runtime class,
		// even a subclass.
		if ((element == null) || (matrix == null) || (!getClass().equals(element.getClass()))) {
			return false;
		}
		element.reset();
		boolean b = elementTransform(element, matrix);
		if (b) {
			mPaint.transform(element.mPaint, matrix.mPaintMatrix);
		}
		return b;
	}
}
