/*
 * Plain holder pairing a packet count with a secret key, built through the constructor and
 * changeable through setters; unlike the payload classes, it extends nothing.
 */
package com.cydalin.spotmau.coredev.coap.message;

/**
 * 从dlock设备拿到的结果包下来,需要经过解码解密才可以看
 */
public class VideoPlaybackResult {
    /**
     *  包总数
     */
    private int total;
    /**
     * 加密的密码
     */
    private String secretKey;

    public VideoPlaybackResult(int total, String secretKey) {
        this.total = total;
        this.secretKey = secretKey;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    public String toString() {
        // Prints both fields, with secretKey in single quotes.
        return "ViewVideoPlaybackResult{" +
                "total=" + total +
                ", secretKey='" + secretKey + '\'' +
                '}';
    }
}
