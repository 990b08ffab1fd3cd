/*
 * Holder with public fields for a participant row's initial circle, nickname, role label, and mic,
 * camera and more icons.
 */
package com.zalmevik.videoconference.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.videoconference.view.HeadCircle;

public class ParticipantHolder extends BaseViewHolder {
    public HeadCircle headCircle;
    public TextView tvNick;
    public TextView tvRole;
    public ImageView ivVoice;
    public ImageView ivVideo;
    public ImageView ivMore;
}
