/*
 * Serializable record of one placed image: its name, a nine-value placement matrix, four region
 * values, eight boundary point values and a sample size. The constructor and setters store the
 * given arrays themselves, not copies, and the getters return those same arrays, so editing a
 * returned array changes the cached record.
 */
package com.zalmevik.boardapi.page;

import java.io.Serializable;

public class CustomImageCache implements Serializable{

	
	private static final long serialVersionUID = 894879454826248816L;
	private String mImageName;//缓存图片名字
	float[] mMatrixValues = new float[9];//保存图片位置和角度
	float[] mRegionValues = new float[4];//保存缓存图片的矩阵信息
	float[] mRegionPointValues = new float[8];//保存缓存图片的边界点坐标
	/**
	 * Starts at 1 but is replaced by whatever value the constructor receives.
	 */
	private int mInSampleSize = 1;
	
	public CustomImageCache(String imageName,float[] matrixValues,float[] regionValues,float[] regionPointValues,int inSampleSize){
		mImageName = imageName;
		mMatrixValues = matrixValues;
		mRegionValues = regionValues;
		mRegionPointValues = regionPointValues;
		mInSampleSize = inSampleSize;
	}
	public String getImageName(){
		return mImageName;
	}
	public int getInSampleSize(){
		return mInSampleSize;
	}
	public float[] getMatrixValues(){
		return mMatrixValues;
	}
	public float[] getRegionPointValues(){
		return mRegionPointValues;
	}
	public float[] getRegionValues(){
		return mRegionValues;
	}
	public void setImageName(String mImageName) {
		this.mImageName = mImageName;
	}
	public void setInSampleSize(int mInSampleSize) {
		this.mInSampleSize = mInSampleSize;
	}
	public void setMatrixValues(float[] mMatrixValues) {
		this.mMatrixValues = mMatrixValues;
	}
	public void setRegionPointValues(float[] mRegionPointValues) {
		this.mRegionPointValues = mRegionPointValues;
	}
	public void setRegionValues(float[] mRegionValues) {
		this.mRegionValues = mRegionValues;
	}
}
