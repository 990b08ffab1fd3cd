/*
 * Serializable record of one soft-pen stroke: its color, its nib, a maximum width and three point
 * lists for the path and its pre and suf points. There is no constructor with arguments, so every
 * value comes from the setters.
 */
package com.zalmevik.boardapi.page;

import android.graphics.Color;

import com.zalmevik.boardapi.paint.SerializablePointF;

import java.io.Serializable;
import java.util.ArrayList;

public class SoftPathCacheData implements Serializable {

	private static final long serialVersionUID = -4301249880178929216L;
	private int mPenColor = Color.WHITE;
	/**
	 * The white color, nib 1 and width 0 defaults stay until the setters replace them.
	 */
	private float mPenNib = 1;
	private int mMaxWidth = 0;
	/**
	 * All three lists start null, and their getters return null until the matching setter has run.
	 */
	ArrayList<SerializablePointF> pathPoints;
	ArrayList<SerializablePointF> sufPoints;
	ArrayList<SerializablePointF> prePoints;

	public int getMaxWidth() {
		return mMaxWidth;
	}

	public ArrayList<SerializablePointF> getPathPoints() {
		return pathPoints;
	}

	public int getPenColor() {
		return mPenColor;
	}

	public float getPenNib() {
		return mPenNib;
	}

	public ArrayList<SerializablePointF> getprePoints() {
		return prePoints;
	}

	public ArrayList<SerializablePointF> getsufPoints() {
		return sufPoints;
	}

	public void setMaxWidth(int mMaxWidth) {
		this.mMaxWidth = mMaxWidth;
	}

	public void setPathPoints(ArrayList<SerializablePointF> pathPoints) {
		this.pathPoints = pathPoints;
	}

	public void setPenColor(int mPenColor) {
		this.mPenColor = mPenColor;
	}

	public void setPenNib(float mPenNib) {
		this.mPenNib = mPenNib;
	}

	public void setPrePoints(ArrayList<SerializablePointF> prePoints) {
		this.prePoints = prePoints;
	}

	public void setSufPoints(ArrayList<SerializablePointF> sufPoints) {
		this.sufPoints = sufPoints;
	}
	
}
