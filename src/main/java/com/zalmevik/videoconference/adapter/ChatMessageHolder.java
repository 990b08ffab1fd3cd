/*
 * Holds the TextViews of one chat row; side rows use message fields, center rows only tv_system.
 */
package com.zalmevik.videoconference.adapter;

import android.widget.TextView;

public class ChatMessageHolder extends BaseViewHolder {
    public TextView tv_sender;
    public TextView tv_receiver;
    public TextView tv_content;
    public TextView tv_chatTime;

    public TextView tv_private;
    public TextView tv_say;

    public TextView tv_system;
}
