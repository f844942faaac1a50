package com.cydalin.core.av.jni;

/**
 * One encoded audio or video packet on its way to the decoder: its bytes and presentation time.
 */
public class AVPacket {

    public byte[] data;
    public int size;
    public long pts;
    public boolean keyFrame;

    public AVPacket(byte[] data, int size, long pts, boolean keyFrame) {
        this.data = data;
        this.size = size;
        this.pts = pts;
        this.keyFrame = keyFrame;
    }
}
