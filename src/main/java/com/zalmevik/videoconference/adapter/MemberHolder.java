/*
 * Holds the badge and nick views of one member row, set by MemberAdapter.
 */
package com.zalmevik.videoconference.adapter;

import android.widget.TextView;

import com.zalmevik.videoconference.view.HeadCircle;

public class MemberHolder extends BaseViewHolder {

    public HeadCircle headCircle;
    public TextView tv_nick;

}
