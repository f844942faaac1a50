/*
 * Reader thread. Each pass reads from the session into its read buffer, puts any bytes left over
 * from the previous pass in front, and hands the result to the session's handleIncoming. Whatever
 * handleIncoming leaves unread becomes the overflow buffer for the next pass. A SocketException
 * from the read ends the thread through the base run loop.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.processor;

import com.cydalin.spotmau.coredev.gpb.communitcation.session.SslSession;

import java.nio.ByteBuffer;

public class ReaderProcessor extends Processor {

    public ReaderProcessor(SslSession session, ConnectionManager manager) {
        super(session, manager, "ReaderThread");
    }
    //读线程的会话添加
    @Override protected void onSession(SslSession session) throws Exception {

    }

    //线程读取轮询
    @Override public void process() throws Exception {

        readAvailable(session);
    }

    private void readAvailable(SslSession session) throws Exception {

        ByteBuffer readBuffer = session.getReadBuffer();

        ByteBuffer overflowBuffer = session.getOverflowBuffer();

        session.readInto(readBuffer);
        readBuffer.flip(); //flip属性改变缓冲区并限制缓冲区，其实就是标志是读的数量，remained是未读的数量

        if (overflowBuffer != null && overflowBuffer.hasRemaining()) {
            // Example: 3 leftover bytes and a 10-byte read give a 13-byte buffer. If
            // handleIncoming consumes 8 bytes, the last 5 become the new overflow.
            ByteBuffer combined = ByteBuffer.allocate(overflowBuffer.remaining() + readBuffer.remaining());
            combined.put(overflowBuffer);
            combined.put(readBuffer);
            combined.flip();
            handleBuffer(session, combined);
        } else {
            handleBuffer(session, readBuffer);
        }

        readBuffer.clear();
    }

    private void handleBuffer(SslSession session, ByteBuffer readBuffer) throws Exception {
        //处理读取到的数据，未处理完的部分留待下次读取
        session.handleIncoming(readBuffer);
        if (readBuffer.hasRemaining()) {
            // The leftover bytes are copied into a new array because the read buffer is cleared
            // and refilled on the next pass, which would overwrite a view of it.
            byte[] newBytes = new byte[readBuffer.remaining()];
            readBuffer.get(newBytes);
            session.setOverflowBuffer(ByteBuffer.wrap(newBytes));
        } else {
            session.setOverflowBuffer(null);
        }
    }
}
