/*
 * Feeds a grid with one image view per entry in a list of resource ids, each sized by the width
 * and height given to the constructor. getView reuses a recycled view when there is one, so layout
 * and scale type are set only when a view is first made. getItem returns the id at that index, and
 * getItemId is the index itself.
 */
package com.zalmevik.hisenseboardapidemo.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.util.List;

public class ColorAdpter extends BaseAdapter {
	private Context mContext;
	List<Integer> colorList;
	private int itemWidth;
	private int itemHight;

	public ColorAdpter(Context context, List<Integer> colorList,int width,int height) {
		this.mContext = context;
		this.colorList = colorList;
		this.itemWidth = width;
		this.itemHight = height;
	}

	@Override
	public int getCount() {
		return colorList.size();
	}

	@Override
	public Object getItem(int position) {
		return colorList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;  
		if (convertView == null) {  
            imageView = new ImageView(mContext);
            // Size is applied only here, on creation, so a reused view keeps the size it was made
            // with.
            imageView.setLayoutParams(new GridLayout.LayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHight)));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {  
            imageView = (ImageView) convertView;  
        } 
		// Runs on both branches so a reused view drops the previous position's image.
		imageView.setImageResource(colorList.get(position));
		return imageView;
	}
}
