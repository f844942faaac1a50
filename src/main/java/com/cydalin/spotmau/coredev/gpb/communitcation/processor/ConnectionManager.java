/*
 * Runs the reader and writer threads for one SSL session and sends their results to the factory's
 * event handler. attach builds both threads, start launches them once, and shutdown reports an
 * optional cause and halts them. Calls must follow that order, because start uses the threads that
 * attach creates. dispatch wraps each message in a task for GpbLibManager's execute, and that task
 * calls onMessage.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.processor;

import android.util.Log;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.gpb.GpbLibManager;
import com.cydalin.spotmau.coredev.gpb.communitcation.connector.ConnectionFactory;
import com.cydalin.spotmau.coredev.gpb.communitcation.exception.ProcessedException;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.SslSession;

/**
 * 会话管理器
 */
public class ConnectionManager {

    private String tag = "gpb$IoProcessor" ;
    protected SslSession session;
    private boolean started;

    private ReaderProcessor reader;
    private WriterProcessor writer;
    private ConnectionFactory factory;

    public ConnectionManager(ConnectionFactory factory) {
        this.factory = factory;
    }

    public ConnectionFactory getFactory() {
        return factory;
    }

    /**
     * Replaces the session and builds new threads. A Java Thread can be started only once, so
     * attach must be called again before start after a shutdown.
     */
    public void attach(SslSession session) throws Exception {
        this.session = session;
        reader = new ReaderProcessor(this.session, this);
        writer = new WriterProcessor(this.session, this);

        //读写线程是后台线程
        reader.setDaemon(true);
        // setDaemon throws once a thread is running, so it has to be set here, before start.
        writer.setDaemon(true);
    }

    /**
     * 启动读写线程
     *
     * @throws Exception 启动读写线程时产生异常
     */
    public synchronized void start() throws Exception {
        Log.d(tag,"startupProcessor:isStart=" + started);

        if (!started) {
            reader.start();
            writer.start();
            started = true;
        }
    }

    /**
     * Does nothing unless started. The finally block halts both threads and clears started even if
     * onException throws, and that exception still propagates.
     */
    public synchronized void shutdown(Exception cause) throws Exception {

        if (started) {

            try {
                //有异常信息，关闭处理器
                if (cause != null) {

                    Logs.error(tag, "发生异常关闭处理器!" + cause.getMessage());

                    factory.getIoHandler().onException(session, new ProcessedException(cause));
                }
            } finally {
                if (reader != null) {
                    reader.halt();
                }

                if (writer != null) {
                    writer.halt();
                }

                started = false;
            }
        }
    }

    //通知读线程有新的链接
    public void notifyReader(SslSession session) throws Exception {
        // Before attach there is no reader, so the call is skipped.
        if (reader != null)
            reader.onSession(session);
    }

    //分配一个任务到任务分配器,让其消息提交至用户业务
    public void dispatch(SslSession session, Object message) throws ProcessedException {
        GpbLibManager.getInstance().execute(new DispatchTask(session, message));
    }

    //分发的任务定义
    private class DispatchTask extends Thread {
        private Object message;
        private SslSession session;

        public DispatchTask(SslSession session, Object message) {
            this.session = session;
            this.message = message;
        }

        @Override
        public void run() {
            try {
                factory.getIoHandler().onMessage(session, message);
            } catch (Exception ex) {
                try {
                    Logs.error(tag, "处理任务出错!" + ex);
                    factory.getIoHandler().onException(session, ex);
                } catch (Exception ne) {
                    Logs.error(ne.getMessage());
                }
            }
        }
    }
}
