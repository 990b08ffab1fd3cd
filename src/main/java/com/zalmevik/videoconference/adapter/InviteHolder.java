/*
 * Holds the image and name views of one invite row.
 */
package com.zalmevik.videoconference.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class InviteHolder extends BaseViewHolder {
    public ImageView iv_img;
    public TextView tv_name;
}
