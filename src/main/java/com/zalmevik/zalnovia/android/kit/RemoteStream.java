package com.zalmevik.zalnovia.android.kit;

import androidx.annotation.NonNull;

/**
 * A subscribed stream: its PeerConnection only receives, and the tracks it gets are bound to the
 * view given to bindView.
 */
public class RemoteStream extends BaseStream {
    private final boolean isMainStream;

    RemoteStream(@NonNull HiCloudThreadHelper streamThread, @NonNull PeerConnectionFactoryInterface peerConnectionFactoryInterface,
                 boolean isMainStream, String streamId) {
        super(streamThread, peerConnectionFactoryInterface, streamId);
        this.isMainStream = isMainStream;
    }

    @Override
    protected boolean isLocalStream() {
        return false;
    }

    @Override
    protected boolean isMainStream() {
        return isMainStream;
    }
}
