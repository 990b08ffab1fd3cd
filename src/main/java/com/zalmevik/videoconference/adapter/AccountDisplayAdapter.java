/*
 * Fills a fixed four-row account menu: the company the user belongs to, a common-settings row, a
 * conference-room row and an about row. getView reuses a row through a holder kept in the view's
 * tag and then sets icon, title and visibility by position. The company name is read from
 * StoreUtil on each bind, and the about row depends on whether AccountService reports a newer
 * version. Every branch sets the visibility of all five holder views, so a recycled row keeps
 * nothing shown from its former position. isEnabled turns off only the first row.
 */
package com.zalmevik.videoconference.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.videoconference.R;
import com.zalmevik.videoconference.account.service.AccountService;
import com.zalmevik.videoconference.view.RedDotRightCornerView;

public class AccountDisplayAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Row count returned by getCount; getView has a branch for each of positions 0 to 3, so
     * changing this needs a matching branch.
     */
    private static final int S_USERINFO_COUNT = 4;

    private String mCompanyName;

    public AccountDisplayAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return S_USERINFO_COUNT ;
    }

    @Override
    public Object getItem(int position) {

        // Rows have no backing data object, so callers get null and must act on the position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder holder = null;

        // Inflate only when the list has no view to recycle; the holder stored in the tag lets
        // later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_account_diaplay, parent, false);
            holder = new NewsViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.Title = (TextView)convertView.findViewById(R.id.tv_display);
            holder.content = (TextView) convertView.findViewById(R.id.name_tv);
            holder.iconRight = (ImageView) convertView.findViewById(R.id.icon_right_iv);
            holder.versionHint = (RedDotRightCornerView) convertView.findViewById(R.id.red_dot_view);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }
        //隶属于
        if (position == 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.company);
            holder.Title.setVisibility(View.VISIBLE);
            holder.Title.setText(mContext.getResources().getString(R.string.affiliated_company));
            holder.content.setVisibility(View.VISIBLE);
            // Read at bind time, so a changed stored name shows on the next redraw;
            // TextUtils.isEmpty treats null and "" alike, and both fall back to the no-company
            // string.
            String companyName = StoreUtil.getInstance(holder.content.getContext()).getCompanyName();
            if (!TextUtils.isEmpty(companyName)) {
                holder.content.setText(companyName);
            } else {
                holder.content.setText(mContext.getResources().getString(R.string.affiliated_company_no));
            }
            holder.iconRight.setVisibility(View.GONE);
            holder.versionHint.setVisibility(View.GONE);
        }
        //公共
       else if (position == 1) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.common);
            holder.Title.setVisibility(View.VISIBLE);
            holder.Title.setText(mContext.getResources().getString(R.string.common));
            // INVISIBLE hides the text but keeps its space in the layout, unlike GONE used for the
            // right icon on row 0.
            holder.content.setVisibility(View.INVISIBLE);
            holder.iconRight.setVisibility(View.VISIBLE);
            holder.versionHint.setVisibility(View.GONE);
        }
        //会议室
        else if (position == 2) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.conference_home);
            holder.Title.setVisibility(View.VISIBLE);
            holder.Title.setText(mContext.getResources().getString(R.string.conference_room));
            holder.content.setVisibility(View.INVISIBLE);
            holder.iconRight.setVisibility(View.VISIBLE);
            holder.versionHint.setVisibility(View.GONE);
            holder.iconRight.setImageResource(R.drawable.to_arrow);
        }
        //关于
        else if (position == 3) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.about);
            holder.Title.setVisibility(View.VISIBLE);
            holder.Title.setText(mContext.getResources().getString(R.string.about));
            // With a newer version the corner view shows the new-version hint plus its red dot;
            // otherwise it shows the version label joined with the current version name and hides
            // the dot.
            if (AccountService.getInstance().isHasNewVersion()) {
                holder.versionHint.setVisibility(View.VISIBLE);
                holder.versionHint.setText(mContext.getResources().getString(R.string.new_version_hint));
                holder.versionHint.setDotVisibility(View.VISIBLE);
            } else {
                holder.versionHint.setVisibility(View.VISIBLE);
                holder.versionHint.setText(StringUtils.jointString(mContext.getResources().getString(R.string.version), BaseUtil.getVersionName()));
                holder.versionHint.setDotVisibility(View.GONE);
            }
            // The about row keeps the name text hidden and shows the arrow, like the other
            // navigation rows.
            holder.content.setVisibility(View.INVISIBLE);
            holder.iconRight.setVisibility(View.VISIBLE);
            holder.iconRight.setImageResource(R.drawable.to_arrow);
        }
        return convertView;
    }

    class NewsViewHolder {
        ImageView icon;
        TextView Title;
        TextView content;
        RedDotRightCornerView versionHint;
        ImageView iconRight;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position rather than treating
        // every row as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Row 0 only displays the company; every other row falls back to BaseAdapter's default
        // answer.
        if (position == 0) {//所属公司行不可选中
            return false;
        }
        return super.isEnabled(position);
    }
}
