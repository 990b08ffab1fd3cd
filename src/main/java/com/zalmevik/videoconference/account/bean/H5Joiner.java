package com.zalmevik.videoconference.account.bean;

/**
 * The meeting a web-page join link names. HomeActivity only declares a field of this type.
 */
public class H5Joiner {
}
