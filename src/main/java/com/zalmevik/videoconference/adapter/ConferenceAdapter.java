/*
 * Base ListView adapter for a list of ConferenceUser that leaves layout and binding to subclasses.
 * getView calls getItemView, getViewHolder and bindView only when no view is recycled, keeps the
 * holder in the view's tag, and calls bindData with the user at that position on every call.
 * updateList swaps the list and notifies the view to redraw, and a null list counts as empty.
 */
package com.zalmevik.videoconference.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalmevik.conference.engine.model.ConferenceModelBase;
import com.zalmevik.conference.engine.model.ConferenceUser;

import java.util.List;

public abstract class ConferenceAdapter<H extends BaseViewHolder> extends BaseAdapter {
    private List<ConferenceUser> list;

    public ConferenceAdapter(List<ConferenceUser> list) {
        this.list = list;
    }

    public void updateList(List<ConferenceUser> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null!=list?list.size():0;
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null instead of throwing.
        return null!=list?list.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Layout creation and view lookup happen once per recycled view; only bindData runs on
        // every call.
        if (null==convertView) {
            convertView = getItemView(inflater);
            H viewHolder = getViewHolder();
            bindView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }
        // Unchecked cast of the holder stored in the tag when the view was created.
        H viewHolder = (H) convertView.getTag();
        if(null!=list)
            bindData(viewHolder, list.get(position), position);
        return convertView;
    }

    /**
     * 获取View 的内容
     * @param inflater 传入的布局参数
     * @return  View 返回主动绘制出来的View
     */
    public abstract View getItemView(LayoutInflater inflater);

    /**
     * 获取ViewHolder 对象
     * @return 对应子Adapter的ViewHolder对象
     */
    public abstract H getViewHolder();

    /**
     * 帮定View
     * @param view 传入的View
     * @param holder ViewHolder
     */
    public abstract void bindView(View view, H holder);

    /**
     * 绑定数据
     * @param holder Holder对象
     * @param model 数据对象
     * @param position 列表位置
     */
    public abstract void bindData(H holder, ConferenceModelBase model, int position);

    /**
     * Returns the list reference the adapter holds, so changes made through it need
     * notifyDataSetChanged to show.
     */
    public List<ConferenceUser> getData() {
        return list;
    }

}
