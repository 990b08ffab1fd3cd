/*
 * getView follows the view-holder pattern: only when no recycled view is offered does it inflate a
 * row, create a holder, bind the holder's views and store it as the tag; data binding then runs on
 * every call.
 */
package com.zalmevik.videoconference.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base list adapter over items of type T; subclasses supply the row view, holder creation, view
 * lookup and data binding.
 */
public abstract class MyBaseAdapter<T, H extends BaseViewHolder> extends BaseAdapter {
    protected List<T> list;

    public MyBaseAdapter(List<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return null != list ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position outside a non-null list throws IndexOutOfBoundsException.
        return null != list ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = getItemView(LayoutInflater.from(parent.getContext()));
            H viewHolder = getViewHolder();
            bindView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }
        H viewHolder = (H) convertView.getTag();
        if (null != list) {
            // Runs for new and recycled rows alike, so bindData must reset every view state it
            // uses.
            bindData(viewHolder, list.get(position), position);
        }
        return convertView;
    }

    public abstract View getItemView(LayoutInflater inflater);

    public abstract H getViewHolder();

    public abstract void bindView(View view, H holder);

    public abstract void bindData(H holder, T model, int position);

    /**
     * Returns the held list itself, not a copy.
     */
    public List<T> getData() {
        return list;
    }
}
