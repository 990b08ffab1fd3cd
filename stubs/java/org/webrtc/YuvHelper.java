// Stand-in for the WebRTC Android library (org.webrtc), which no registry serves for the JVM:
// only the members the RTC kit calls, run in-process without native code.
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {
    /** Copies the three planes row by row, honouring each stride. */
    public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU, ByteBuffer srcV,
                                int srcStrideV, ByteBuffer dstY, int dstStrideY, ByteBuffer dstU, int dstStrideU,
                                ByteBuffer dstV, int dstStrideV, int width, int height) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        copyPlane(srcY, srcStrideY, dstY, dstStrideY, width, height);
        copyPlane(srcU, srcStrideU, dstU, dstStrideU, chromaWidth, chromaHeight);
        copyPlane(srcV, srcStrideV, dstV, dstStrideV, chromaWidth, chromaHeight);
    }

    private static void copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int dstStride, int width, int height) {
        byte[] row = new byte[width];
        for (int i = 0; i < height; i++) {
            src.position(i * srcStride);
            src.get(row, 0, width);
            dst.position(i * dstStride);
            dst.put(row, 0, width);
        }
        src.position(0);
        dst.position(0);
    }
}
