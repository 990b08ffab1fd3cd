/*
 * Pairs an untouched original element with a working clone and a matrix holding the total of every
 * transform applied to the unit. Each transform folds the new matrix into the total and rebuilds
 * the working element from the original. Ids come from a shared counter, and the parent id groups
 * units split from one another.
 */
package com.zalmevik.boardapi.command;

import android.graphics.RectF;

import com.zalmevik.boardapi.util.GroupedItem;

public class DisplayUnit<T> implements GroupedItem, Cloneable {

	static final class IdCounter {
		static int count;
	}

	private DisplayElement<T> mElement;
	private DisplayElement<T> mOriginalElement;
	private CommandMatrix mAllMatrix; // 用以统计该单元图素在transform完成之后的总变动
	private int mId;
	private int mParentId = -1;

	DisplayUnit(DisplayElement<T> originNode) {
		mOriginalElement = originNode;
		mElement = mOriginalElement.clone();
		mAllMatrix = new CommandMatrix();
		// Pre-increment makes the first id 1; a parent id equal to its own id starts the unit as
		// its own group.
		mId = ++IdCounter.count;
		mParentId = mId;
	}

	private DisplayUnit(DisplayUnit<T> unit) {
		mOriginalElement = unit.mOriginalElement.clone();
		mElement = unit.mElement.clone();
		mId = unit.mId;
		mParentId = unit.mParentId == -1 ? unit.mId : unit.mParentId;
		mAllMatrix = new CommandMatrix(unit.mAllMatrix);
	}

	DisplayUnit(DisplayUnit<T> unit, DisplayElement<T> displayElement) {
		this(displayElement);
		mParentId = unit.mParentId == -1 ? unit.mId : unit.mParentId;
	}

	@Override
	protected DisplayUnit<T> clone() {
		return new DisplayUnit<T>(this);
	}

	public DisplayElement<T> getDisplayElement() {
		return mElement;
	}

	@Override
	public int getGroupId() {
		return mParentId;
	}

	public int getId() {
		return mId;
	}

	/**
	 * Keeps the total scale between 0.3 and 3.0: a total of 2.0 with a request of 2.0 returns 1.5,
	 * and a total already at a limit gets 1.0.
	 */
	float getMaxCanScale(float scale) {
		if (scale == 1.0f)
			return 1.0f;
		if (scale > 1.0f) {
			if (mAllMatrix.mScale < 3.0f) {
				if ((mAllMatrix.mScale * scale) > 3.0f)
					return 3.0f / mAllMatrix.mScale;
				return scale;
			}
		} else {
			if (mAllMatrix.mScale > 0.3f) {
				if ((mAllMatrix.mScale * scale) < 0.3f)
					return 0.3f / mAllMatrix.mScale;
				return scale;
			}
		}
		return 1.0f;
	}

	public RectF getRegion() {
		return mElement.getRegin();
	}

	float getScale() {
		return mAllMatrix.mScale;
	}

	void transform(CommandMatrix matrix) {
		if (matrix != null) {
			mAllMatrix.postConcat(matrix);
			mOriginalElement.transform(mElement, mAllMatrix);
		}
	}
}
