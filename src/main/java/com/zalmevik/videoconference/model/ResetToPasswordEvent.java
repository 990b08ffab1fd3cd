package com.zalmevik.videoconference.model;

/**
 * 用于重置为设置密码的按钮状态
 */
public class ResetToPasswordEvent {
}
