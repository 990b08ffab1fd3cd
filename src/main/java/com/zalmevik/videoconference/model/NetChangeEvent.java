/*
 * Posted by NetWorkStateReceiver; avaliable is true when a network is usable.
 */
package com.zalmevik.videoconference.model;

public class NetChangeEvent {

    public boolean avaliable;
}
