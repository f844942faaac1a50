/*
 * Plain holder for one picture in planar form: separate Y, U and V arrays with their byte counts,
 * plus width, height, pixel format, picture type and pts. Loading the class calls nativeInit once
 * and logs its result.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.Logs;

public class AVFrame {

    private static native int nativeInit();

    static {
        Logs.debug("WsIPCNative", "native av frame init=" + nativeInit());
    }

    public byte[] y;
    public byte[] u;
    public byte[] v;

    /**
     * Valid byte counts for each plane, passed separately from the arrays; each is 0 until setYUV
     * runs.
     */
    public int ySize = 0;
    public int uSize = 0;
    public int vSize = 0;

    public int width;
    public int height;

    // 像素格式
    public int pixelFormat;
    // 图片类型
    public int pictureType;

    // 时间戳
    public long pts;

    /**
     * Stores the three arrays by reference, without copying, together with their counts so a plane
     * and its size are always set in one call.
     */
    public void setYUV(byte[] yPlane, int ySize, byte[] uPlane, int uSize, byte[] vPlane, int vSize) {
        this.y = yPlane;
        this.ySize = ySize;
        this.u = uPlane;
        this.uSize = uSize;
        this.v = vPlane;
        this.vSize = vSize;
    }

    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setPictureType(int pictureType) {
        this.pictureType = pictureType;
    }

    public void setPts(long pts) {
        this.pts = pts;
    }
}
