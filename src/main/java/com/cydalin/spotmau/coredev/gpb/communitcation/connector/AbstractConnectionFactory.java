/*
 * Holds the state that concrete connection factories share: the codec given to every session, a
 * counter for numbering sessions, and the event handler that sessions and processors report to.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.connector;

import com.cydalin.spotmau.coredev.gpb.communitcation.handler.IoHandler;
import com.cydalin.spotmau.coredev.gpb.communitcation.codec.MessageCodec;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractConnectionFactory {

    protected MessageCodec codec;

    protected AtomicInteger sessionCounter = new AtomicInteger(0);

    private IoHandler ioHandler = new IoHandler();

    public IoHandler getIoHandler() {
        return ioHandler;
    }

    /**
     * 添加自定义事件处理器
     *
     * @param handler 事件处理器
     */
    public void setIoHandler(IoHandler handler) {
        // A null handler is ignored, so getIoHandler never returns null and falls back to the
        // no-op default.
        if (handler == null)
            return;
        this.ioHandler = handler;
    }

}
