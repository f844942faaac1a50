package com.cydalin.spotmau.dev.ipc;

/**
 * Error states are negative and Idle is 0. Connecting through Playing run 1 to 6 in order of
 * progress.
 */
public enum PlayStatus {
    //空闲
    Idle(0),
    //未知设备
    IdleUnknownDevice(-4),
    //密码错误
    IdlePwdErr(-5),
    //超时
    IdleTimeout(-6),
    //不支持操作
    IdleUnsupport(-7),
    //认证失败
    IdleAuthFailed(-8),
    //未知错误
    IdleUnknownErr(-9),
    //连接错误
    IdleConnectErr(-10),
    //连接中
    Connecting(1),
    Connected(2),
    //准备
    Prepare(3),
    //已准备好
    Ready(4),
    //尝试播放
    TryPlaying(5),
    //播放中
    Playing(6);

    public final int status;

    PlayStatus(int status) {
        this.status = status;
    }
}
