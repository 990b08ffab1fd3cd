/*
 * Serializable snapshot of one board page: an id, a background id and type, an image counter,
 * image offsets and four lists holding strokes, images, soft-pen strokes and shapes. Each getter
 * returns the live list and each list setter replaces the list outright. Callers therefore fill
 * the snapshot either by adding to the returned lists or by handing over their own.
 */
package com.zalmevik.boardapi.page;

import java.io.Serializable;
import java.util.ArrayList;

public class PageModelCache implements Serializable {

	/**
	 * 缓存数据类
	 */
	private static final long serialVersionUID = -8136204637704902240L;
	/**
	 * Stays -1 until setId assigns an id.
	 */
	int id = -1;
	int backgroudId;
	int openImageNum = 0;// 记录改page页所使用过的图片数量
	int backgroudType;
	/**
	 * The constructor leaves these offsets at -40 and -30, so a new page keeps them until the
	 * setters change them.
	 */
	int imageDistance_X = -40, imageDistance_Y = -30;
	ArrayList<CustomPathCache> customPathCaches = new ArrayList<CustomPathCache>();// 缓存非背景的自由手绘线条
	ArrayList<CustomImageCache> customImageCaches = new ArrayList<CustomImageCache>();// 缓存非背景的图片信息
	ArrayList<SoftPathCacheData> softPathCacheDatas = new ArrayList<SoftPathCacheData>();// 缓存软笔绘图线条信息
	/**
	 * Typed as plain Object, so any shape record fits. An element that is not Serializable makes
	 * writing the whole page fail.
	 */
	ArrayList<Object> shapeCacheDatas = new ArrayList<Object>();// 缓存基础图形信息

	public PageModelCache(int mBackgroudId, int mBackgroudType) {
		super();
		backgroudId = mBackgroudId;
		backgroudType = mBackgroudType;
	}

	public int getBackgroudId() {
		return backgroudId;
	}

	public int getBackgroudType() {
		return backgroudType;
	}

	public ArrayList<CustomImageCache> getCustomImageCaches() {
		return customImageCaches;
	}

	public ArrayList<CustomPathCache> getCustomPathCaches() {
		return customPathCaches;
	}

	public int getId() {
		return id;
	}

	public int getImageDistance_X() {
		return imageDistance_X;
	}

	public int getImageDistance_Y() {
		return imageDistance_Y;
	}

	public int getOpenImageNum() {
		return openImageNum;
	}

	public ArrayList<Object> getShapeCaches() {
		return shapeCacheDatas;
	}

	public ArrayList<SoftPathCacheData> getSoftPathCaches() {
		return softPathCacheDatas;
	}

	public void setBackgroudId(int mBackgroudId) {
		this.backgroudId = mBackgroudId;
	}

	public void setBackgroudType(int mBackgroudType) {
		this.backgroudType = mBackgroudType;
	}

	public void setCustomImageCaches(ArrayList<CustomImageCache> imageCaches) {
		this.customImageCaches = imageCaches;
	}

	public void setCustomPathCaches(ArrayList<CustomPathCache> pathCaches) {
		this.customPathCaches = pathCaches;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageDistance_X(int mImageDistance_X) {
		this.imageDistance_X = mImageDistance_X;
	}

	public void setImageDistance_Y(int mImageDistance_Y) {
		this.imageDistance_Y = mImageDistance_Y;
	}
	
	public void setOpenImageNum(int openImageNum) {
		this.openImageNum = openImageNum;
	}

	public void setShapeCaches(ArrayList<Object> shapeCacheDatas) {
		this.shapeCacheDatas = shapeCacheDatas;
	}

	public void setSoftPathCaches(ArrayList<SoftPathCacheData> softPathCacheDatas) {
		this.softPathCacheDatas = softPathCacheDatas;
	}

	@Override
	public String toString() {
		// Prints only the background id, the image count and the two offsets; the id, the
		// background type and the four lists are left out.
		return "PageModel [ backgroudId=" + backgroudId + ",openImageNum="+openImageNum+",imageDistance_X="+imageDistance_X+",imageDistance_Y="+imageDistance_Y+"]";
	}

}
