/*
 * Shows a three-row account settings list: account name, phone number and a change-password row.
 * The name and phone live in fields set by the constructor and replaced by update, which calls
 * notifyDataSetChanged so the list rebinds. getView reuses rows through a tag-stored holder and
 * sets title, text and arrow visibility by position.
 */
package com.zalmevik.videoconference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.videoconference.R;

public class AccountSetAdapter extends BaseAdapter {

    private Context mContext;
    private String mName;
    private String mPhoneNum;

    public AccountSetAdapter(Context context, String userName,String phoneNums) {
        mContext = context;
        mName = userName;
        mPhoneNum = phoneNums;
    }

    /**
     * Both fields are overwritten together, so callers pass the current value for the one that did
     * not change.
     */
    public void update(String name,String phone) {
        mName = name;
        mPhoneNum = phone;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Matches the three positions getView branches on; a new row needs both this count and a
        // branch.
        return 3 ;
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder is created on inflate and read back from the tag on reuse.
        NewsViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_account_set, parent, false);
            holder = new NewsViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.next_iv);
            holder.Title = (TextView)convertView.findViewById(R.id.display_title_tv);
            holder.content = (TextView) convertView.findViewById(R.id.user_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }

        if (position == 0) {
            // The account row has no arrow because it only shows the name.
            holder.icon.setVisibility(View.GONE);
            holder.Title.setVisibility(View.VISIBLE);
            holder.Title.setText(mContext.getResources().getString(R.string.account));
            holder.content.setVisibility(View.VISIBLE);
            // trim drops leading and trailing whitespace, e.g. " bob " shows as "bob"; mName must
            // be non-null here.
            holder.content.setText(mName.trim());
        } else if (position == 1) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.to_arrow);
            holder.Title.setVisibility(View.VISIBLE);
            holder.Title.setText(mContext.getResources().getString(R.string.phone_num));
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(mPhoneNum);
        }else if (position == 2) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.Title.setVisibility(View.VISIBLE);
            holder.Title.setText(mContext.getResources().getString(R.string.modify_password));
            holder.content.setVisibility(View.VISIBLE);
            // Cleared so a row recycled from the account or phone position shows no stale value.
            holder.content.setText("");
        }
        return convertView;
    }

    class NewsViewHolder {
        ImageView icon;
        TextView Title;
        TextView content;
    }
}
