/*
 * Writer thread. It blocks on the session's send queue and packs the taken message, plus any
 * others already queued, into the session's write buffer. It then writes the buffer out, followed
 * by any message that did not fit. The interrupt from halt ends it through the
 * InterruptedException branch.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.processor;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.coredev.gpb.communitcation.session.SslSession;

import java.nio.ByteBuffer;

public class WriterProcessor extends Processor {

    public WriterProcessor(SslSession session, ConnectionManager manager) {
        super(session, manager, "WriterThread");
    }

    @Override
    public void process() {
        writeLoop(session);
    }

    private void writeLoop(SslSession session) {
        try {
            ByteBuffer writeBuffer = session.getWriteBuffer();

            Logs.debug("GPB:WriterProcessor->", "WriterProcessor:write...");

            while (true) {
                byte[] bt = session.getSendQueue().take();
                if (bt == null) break;

                Logs.debug("GPB:WriterProcessor->", "write: take bt="+ bt.length);

                // Polling stops at the first message that does not fit. That message is kept as
                // pending and written after the batch, while later messages stay queued, so send
                // order is kept. Example: with 50 bytes of room left, an 80-byte message becomes
                // pending.
                do {
                    if (writeBuffer.remaining() >= bt.length) {
                        writeBuffer.put(bt);
                        if (writeBuffer.remaining() >= 100) {
                            break;
                        }
                    } else {
                        session.setPendingBytes(bt);
                        break;
                    }
                }while ((bt = session.getSendQueue().poll()) != null);

                if (writeBuffer.position() > 0) {

                    writeBuffer.flip();

                    // write may accept only part of the buffer, so it is repeated until nothing
                    // remains.
                    while (writeBuffer.hasRemaining()) {
                        session.write(writeBuffer);
                    }

                    writeBuffer.clear();
                }

                if (session.getPendingBytes() != null) {

                    ByteBuffer pendingBytes = ByteBuffer.wrap(session.getPendingBytes());

                    while (pendingBytes.hasRemaining()) {
                        session.write(pendingBytes);
                    }

                    session.setPendingBytes(null);
                }
            }

        }catch (InterruptedException ex){
            running.set(false);
            Logs.error("GPB:WriterProcessor->","中断写线程:"+ ex.getMessage());
        }  catch (Exception ex) {

            // Any failure other than an interrupt, including one from session.write, is caught
            // here instead of in the run loop, so the session is not closed. The partial batch is
            // dropped, and run calls process again.
            session.getWriteBuffer().clear();
            try {
                Logs.error("GPB:WriterProcessor->","处理写异常:" + ex);
            } catch (Exception ne) {
                Logs.error(ne.getMessage());
            }
        }
    }

    //写线程会话通知
    @Override protected void onSession(SslSession session) throws Exception {

    }
}
