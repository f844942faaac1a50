/*
 * Serializable record of a server address: ip and port plus a creation timestamp and validity
 * flag, set directly or through the full constructor.
 */
package com.cydalin.spotmau.coredev.gpb.bean;

import java.io.Serializable;

public class AsAddressInfo implements Serializable {
    public String ip;
    public int port;
    public long createTime;
    public boolean isValid;

    public AsAddressInfo() {
    }

    public AsAddressInfo(String ip, int port, long createTime, boolean isValid) {
        this.ip = ip;
        this.port = port;
        this.createTime = createTime;
        this.isValid = isValid;
    }

    /*
    * 重写 toString 方法
    */
    @Override
    public String toString() {
        // Renders all four fields on one line.
        return new StringBuffer("AsAddressInfo{")
                .append("ip='").append(ip).append('\'')
                .append(", port=").append(port)
                .append(", createTime=").append(createTime)
                .append(", isValid=").append(isValid)
                .append('}').toString();
    }
}
