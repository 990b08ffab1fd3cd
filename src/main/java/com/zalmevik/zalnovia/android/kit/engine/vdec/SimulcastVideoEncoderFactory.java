/*
 * Builds simulcast encoders by asking a hardware factory and a software factory for one encoder
 * per layer each, then wrapping both lists in a SimulcastVideoEncoder. The hardware factory is
 * always created but supplies encoders only when the enable flag was set. Its codecs are still
 * advertised either way, merged with the software ones.
 */
package com.zalmevik.zalnovia.android.kit.engine.vdec;

import androidx.annotation.Nullable;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoEncoder;
import org.webrtc.VideoEncoderFactory;

public class SimulcastVideoEncoderFactory implements VideoEncoderFactory {
    private final String TAG = "SimulcastVideoEncoderFactory";
    /**
     * Number of encoders requested from each factory in every createEncoder call; zero or a
     * negative value creates none.
     */
    private final int layer;
    private final VideoEncoderFactory hardwareVideoEncoderFactory;
    private final VideoEncoderFactory softwareVideoEncoderFactory = new SoftwareVideoEncoderFactory();
    private boolean enHwEnc = false;

    public SimulcastVideoEncoderFactory(EglBase.Context sharedContext, int simulcastLayers, boolean enableHardwareEncoder, int flags) {
        HiCloudLog.i(TAG, "create SimulcastVideoEncoderFactory for " + simulcastLayers + " layer");
        this.layer = simulcastLayers;
        this.enHwEnc = enableHardwareEncoder;
        this.hardwareVideoEncoderFactory = new HardwareVideoEncoderFactory(sharedContext, true, true, flags);
    }


    @Nullable
    @Override
    public VideoEncoder createEncoder(VideoCodecInfo videoCodecInfo) {
        HiCloudLog.i(TAG, "createEncoder :"+videoCodecInfo.name + " payload" + videoCodecInfo.payload);
        // Failed creations are logged and skipped, so either list may hold fewer than layer
        // encoders, or none. With 3 layers and hardware off, listHw stays empty and listSw gets up
        // to three.
        List<VideoEncoder> listHw = new ArrayList<>();
        List<VideoEncoder> listSw = new ArrayList<>();
        VideoEncoder encoder;
        if (enHwEnc) {
            for (int i = 0; i < layer; ++i) {
                encoder = hardwareVideoEncoderFactory.createEncoder(videoCodecInfo);
                if (encoder != null){
                    listHw.add(encoder);
                    HiCloudLog.i(TAG, "create one hardware encoder for " + videoCodecInfo.name);
                } else {
                    HiCloudLog.i(TAG, "can not create hardware encoder for " + videoCodecInfo.name);
                }
            }
        }
        for (int i = 0; i < layer; ++i) {
            encoder = softwareVideoEncoderFactory.createEncoder(videoCodecInfo);
            if (encoder != null){
                listSw.add(encoder);
                HiCloudLog.i(TAG, "create one software encoder for " + videoCodecInfo.name);
            } else {
                HiCloudLog.w(TAG, "can not create software encoder for " + videoCodecInfo.name);
            }
        }
        // A wrapper is returned even when both lists are empty, so this method never returns null.
        return new SimulcastVideoEncoder(listHw, listSw);
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        // A LinkedHashSet keeps the hardware codecs first and drops any software codec equal to
        // one already added.
        LinkedHashSet<VideoCodecInfo> result = new LinkedHashSet<>();
        result.addAll(Arrays.asList(hardwareVideoEncoderFactory.getSupportedCodecs()));
        result.addAll(Arrays.asList(softwareVideoEncoderFactory.getSupportedCodecs()));
        return result.toArray(new VideoCodecInfo[result.size()]);
    }
}
