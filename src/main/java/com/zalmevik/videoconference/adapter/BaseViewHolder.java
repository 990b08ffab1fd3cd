package com.zalmevik.videoconference.adapter;

/**
 * 列表ViewHolder的公共基类
 */

public class BaseViewHolder {
}
