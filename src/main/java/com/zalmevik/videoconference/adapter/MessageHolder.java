/*
 * Base row holder for message lists; each subclass supplies onBind to draw the item at a given
 * position.
 */
package com.zalmevik.videoconference.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class MessageHolder extends RecyclerView.ViewHolder {


    public MessageHolder(@NonNull View itemView) {
        super(itemView);
    }
    abstract void onBind (int position);//定义了一个虚方法
}
