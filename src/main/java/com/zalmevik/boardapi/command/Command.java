/*
 * Base type for board commands. Each command carries an id, an optional predecessor command, a
 * displayed element, its own copy of a paint, and flags for deletion and selection. The group id
 * it reports is the parent id, which it inherits from the predecessor.
 */
package com.zalmevik.boardapi.command;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zalmevik.boardapi.util.GroupedItem;

public abstract class Command implements GroupedItem {
	public RectF mRegin = new RectF();//区域
	public Paint mPaint;
	protected int mId;
	protected Command mCommand;
	protected int mParentId;
	public DisplayElement mElement;
	private boolean isDelCommand = false;
	private boolean isSelectCommand = false;
	/**
	 * The region is copied from the predecessor when it has one. If the region is still empty and
	 * an element is given, the element's region is used. mPaint stays null when p is null.
	 */
	public Command(int id, Command command, DisplayElement mElement,Paint p) {
		mId = id;
		mCommand = command;
		if (mCommand != null) {
			mParentId = mCommand.mParentId;
		}
		if (mCommand != null && mCommand.mRegin != null) {
			mRegin = new RectF(mCommand.mRegin);
		}
		// This reads the constructor parameter, which shadows the field; the field is only
		// assigned at the end.
		if (mElement != null && mRegin.isEmpty()) {
			mRegin = mElement.getRegin();
		}
		if (p != null) {
		        mPaint=new Paint(p);
	            }
		this.mElement = mElement;
	}

	@Override
	public int getGroupId() {
		return getParentId();
	}

	public int getParentId() {
		return mParentId;
	}

	boolean isInRegin(PointF point) {
		return mRegin.contains(point.x, point.y);
	}
	void setIsDelCommand(boolean isDel){
		isDelCommand = isDel;
	}
	boolean getIsDelCommand(){
		return isDelCommand;
	}
	void setIsSelectCommand(boolean isSelect){
		isSelectCommand = isSelect;
	}
	boolean getIsSelectCommand(){
		return isSelectCommand;
	}
}
