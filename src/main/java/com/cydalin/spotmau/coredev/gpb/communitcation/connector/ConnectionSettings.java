/*
 * Process-wide connection defaults kept in one shared instance, whose public fields callers change
 * directly.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.connector;

public class ConnectionSettings {

    private static ConnectionSettings instance = new ConnectionSettings();

    public static ConnectionSettings getInstance() {
        return instance;
    }

    //设置连接会话的读缓冲区大小
    public int bufferSize = 1024;

    //设置Reader和Writer线程的数目
    public int threadCount = Runtime.getRuntime().availableProcessors();

    //设置请求的超时时间,单位毫秒
    public long timeout = 2 * 60 * 1000;

    /**
     * Defaults to 5000. The timeout above defaults to 120000 ms, which is two minutes.
     */
    public long retryInterval = 5 * 1000;

    //重新尝试次数
    public int retryCount = 2;
}
