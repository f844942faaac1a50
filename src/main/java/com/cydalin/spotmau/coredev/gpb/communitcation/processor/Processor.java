/*
 * Base for the reader and writer threads; run calls process again and again while running is set.
 * A SocketException closes the session, reports a CloseException to the handler and ends the
 * thread. Any other exception is logged, and the loop retries after 200 ms. halt clears running
 * and interrupts the thread so the loop ends.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.processor;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.gpb.communitcation.exception.CloseException;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.SslSession;

import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Processor extends Thread {

    private String tag = "gpb$Processor";
    protected SslSession session;
    protected ConnectionManager manager;
    protected AtomicBoolean running = new AtomicBoolean();

    public Processor(SslSession session, ConnectionManager manager, String name) {
        super(name);
        running.set(true);
        this.session = session;
        this.manager = manager;
    }

    @Override public void run() {
        Logs.debug(tag,"thread name:" + Thread.currentThread().getName() + " run:live="+ running);

        while (running.get()) {

            try {
                // With no session there is nothing to process, so the flag is cleared and run
                // returns.
                if (session == null) {

                    running.set(false);

                    try{
                        session.close();
                    }catch (Exception e){
                        Logs.error(e.getMessage());
                    }
                    Logs.error(tag, "io session is null!");
                    return;
                }

                process();
            } catch (SocketException cse) {

                try {
                    Logs.debug(tag, "Process socketException ioSession close cse:" + cse.getMessage());

                    session.close();

                    manager.getFactory().getIoHandler().onException(session, new CloseException(cse));
                } catch (Exception e) {
                    Logs.error(e.getMessage());
                }

                Logs.error(tag, "cse:" + cse.toString());

                break;
            } catch (Exception e) {

                Logs.error(tag, e.toString());

                try {
                    // The pause stops a repeating failure from spinning. An interrupt from halt
                    // cuts the pause short, and the loop then sees running cleared.
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                }
            }

        }
    }

    //会话添加通知事件
    protected abstract void onSession(SslSession session)  throws Exception;

    //处理线程的工作过程
    abstract public void process() throws Exception;

    /**
     * The interrupt wakes a thread blocked in sleep or in a queue take so that it can see the
     * cleared flag.
     */
    public void halt() throws Exception {
        running.set(false);
        interrupt();
    }
}
