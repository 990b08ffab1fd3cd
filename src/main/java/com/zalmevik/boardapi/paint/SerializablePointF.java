/*
 * Serializable x, y point tagged as a start, end or normal point. The two-argument constructor
 * tags it as normal.
 */
package com.zalmevik.boardapi.paint;

import java.io.Serializable;

public class SerializablePointF implements Serializable{
	private static final long serialVersionUID = -5711516847820420017L;
	public float x;//x坐标
	public float y;//y坐标
	public enum PointType{
		startPoint,
		endPoint,
		normalPoint
	}
	public PointType type = PointType.normalPoint;
	public SerializablePointF(float ix,float iy) {
		this(ix,iy,PointType.normalPoint);
	}
	public SerializablePointF(float ix,float iy,PointType ptype) {
		x = ix;
		y = iy;
		type = ptype;
	}
	
}
