/*
 * Runs one PPCS peer-to-peer session to a camera device. doConnect opens the session when the
 * state is idle, stores the session id, resets the packet factory with it, and starts receive
 * threads for the IO-control, video and audio channels. Each thread reads a fixed-length header
 * and then its body, builds packets through the protocol factory, and hands valid ones to
 * commandSender, but only if that channel is subscribed. Outgoing packets go through dispatchData
 * to PPCS_Write. handleControl closes a session; if it is the current one, it resets sessionId to
 * -1, stops the threads and returns the state to idle. The shared sessionId is the signal the
 * threads poll to end.
 */
package com.cydalin.core.p2p.ppcs;

import android.os.SystemClock;
import android.text.TextUtils;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.cydalin.common.log.Logs;
import com.cydalin.core.p2p.packet.HeaderPacket;
import com.cydalin.core.p2p.protocol.BaseIPCHeader;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.PacketFactory;
import com.cydalin.core.p2p.protocol.ProtocolDefines.SPIPCChannel;
import com.cydalin.core.p2p.protocol.ProtocolDefines.SPIPCState;
import com.cydalin.spotmau.dev.ipc.IdSuffixFormatter;
import com.cydalin.spotmau.dev.ipc.IpcSession;
import com.cydalin.spotmau.dev.ipc.PpcsSession;

import java.util.concurrent.atomic.AtomicBoolean;

public class IpcPpcsConnection extends IpcSession {

    private static final String TAG = "WsIPCSPC";

    /**
     * Filled by PPCS_Check in doConnect and used only for logging.
     */
    private st_PPCS_Session session;
    private ReceiveThread videoThread;
    private ReceiveThread audioThread;
    private ReceiveThread ioThread;

    /**
     * Both flags start false, so video and audio packets are read and parsed but not dispatched
     * until subscribe turns the channel on.
     */
    private AtomicBoolean videoEnabled = new AtomicBoolean(false);
    private AtomicBoolean audioEnabled = new AtomicBoolean(false);

    public IpcPpcsConnection(PpcsSession deviceChannel, PacketFactory protocol) {
        super(deviceChannel, protocol);
    }

    private void onQueueStart() {
        videoEnabled.set(true);
    }

    private void onQueueEnd() {
        videoEnabled.set(false);
    }


    private void enableAudio(){
        audioEnabled.set(true);
    }
    private void disableAudio(){
        audioEnabled.set(false);
    }

    /**
     * Only VIDEO and AUDIO change anything; IOCTRL packets are dispatched whether or not subscribe
     * was called.
     */
    @Override
    public void subscribe(SPIPCChannel channel) {

        switch (channel) {
            case VIDEO :
                onQueueStart();
                break;
            case AUDIO:
                enableAudio();
                break;
        }
    }

    @Override
    public void unsubscribe(SPIPCChannel channel) {

        switch (channel) {
            case VIDEO :
                onQueueEnd();
                break;
            case AUDIO:
                disableAudio();
                break;
        }
    }

    @Override
    protected void doConnect() {
        // With no device id, or when the state is not idle, nothing happens. Repeated calls while
        // connecting or connected are therefore no-ops.
        if(TextUtils.isEmpty(this.channel.deviceId)) {
            return;
        }
        // check state
        SPIPCState state = getState();
        if(!SPIPCState.IPC_STATE_IDLE.equals(state)) {
            return;
        }
        // The state goes to CONNECTING before the blocking connect, so a second call made
        // meanwhile sees a non-idle state and returns.
        setState(SPIPCState.IPC_STATE_CONNECTING, 0);
        Logs.debug(TAG,"try [con] uid#"+ this.channel.deviceId +"-----");
        // Returns a session id when the result is non-negative, or a negative error code on
        // failure.
        int sid = PPCS_APIs.PPCS_Connect(this.channel.deviceId, (byte) 1, 0 );
        Logs.debug(TAG,"[con] uid#" + this.channel.deviceId + "----="+sid);
        // The id is stored even on failure, so a negative value stays in sessionId; receive
        // threads and handleControl treat that as "no session".
        this.sessionId.set(sid);
        if(sid < 0) {
            // On failure the state returns to idle, and the negative code is passed along with it.
            setState(SPIPCState.IPC_STATE_IDLE, sid);
            return;
        }
        // Gives the factory the new session id. P2pProtocolFactory keeps its low byte and writes
        // it into short bodies it builds later.
        this.protocol.onReset(sessionId.get());

        session = new st_PPCS_Session();
        int res = PPCS_APIs.PPCS_Check(sid, session);
        // The check result is only logged; a non-zero return does not stop the connection.
        if(res == 0)
        {
            Logs.debug(TAG, session.toString());
        }

        // The state is CONNECTED before any thread starts, so dispatched packets never arrive
        // while the state is still CONNECTING.
        setState(SPIPCState.IPC_STATE_CONNECTED, 0);

        // init receive thread
        ioThread = new ReceiveThread(SPIPCChannel.IOCTRL, sid);
        ioThread.start();

        // Threads read sessionId on every loop iteration rather than keeping the value passed
        // here, so resetting it later stops all three.
        videoThread = new ReceiveThread(SPIPCChannel.VIDEO, sessionId.get());
        videoThread.start();


        audioThread = new ReceiveThread(SPIPCChannel.AUDIO, sessionId.get());
        audioThread.start();

    }

    @Override
    protected void handleControl(int sessionId) {
        // A negative id means no open session, so nothing is closed.
        if(sessionId < 0) {
            return;
        }
        PPCS_APIs.PPCS_Close(sessionId);
        Logs.debug(TAG,"[con] disconnect uid#"+ this.channel.deviceId + "-----");

        // An id that is not the current one is still closed, but the running threads and the state
        // are left alone, since they belong to the current session.
        if(sessionId != this.sessionId.get()) {
            return;
        }

        // Clearing the id first makes each thread's sid < 0 check end its loop. A thread blocked
        // in PPCS_Read is expected to return -14 after the close above, which handleReadResult
        // treats as terminal.
        this.sessionId.set(-1);
        // stop receive thread
        stopThread(ioThread);
        ioThread = null;
        stopThread(audioThread);
        audioThread = null;
        stopThread(videoThread);
        videoThread = null;

        setState(SPIPCState.IPC_STATE_IDLE, 0);

    }

    /**
     * Clears running and interrupts without joining, so the thread may still be finishing a read
     * when this returns.
     */
    private void stopThread(ReceiveThread thread)  {
        if(thread == null) {
            return;
        }
        thread.interrupt();
    }


    /**
     * Writes the whole buffer on the current session to the given channel id. A negative return is
     * an error; a null buffer throws, and dispatchData catches that.
     */
    private int writeData(byte channelId, byte[] buffer) throws Exception {

        return PPCS_APIs.PPCS_Write(this.sessionId.get(), channelId, buffer, buffer.length);
    }


    /**
     * On a negative write result or any exception, the packet is passed back to commandSender with
     * the same flag used for received packets; success gives no call.
     */
    @Override
    protected void dispatchData(SPIPCChannel channel, IpcPacket packet) {

        try {
            // send data
            Logs.debug(TAG,   "send io ctrl to @" + this.sessionId.get());

            int res = writeData(channel.id, packet.data);

            if(res < 0) {
                //处理发送错误
                this.commandSender.dispatch(packet, true);
            }
        }catch (Exception ex) {
            this.commandSender.dispatch(packet, true);
        }
    }

    /**
     * One thread per channel, each running a header-then-body read loop on the current session
     * until stopped or the session ends.
     */
    class ReceiveThread extends Thread {
        private final SPIPCChannel channel;

        /**
         * A single 512,000-byte buffer is reused for headers and bodies; any declared body longer
         * than this is rejected without being read.
         */
        private byte[] readBuffer = new byte[512*1000] ; //读取数据
        /**
         * An in/out array for PPCS_Read: index 0 holds the requested length going in and the bytes
         * actually read coming out.
         */
        private int[] readLength;
        volatile boolean running = false;
        /**
         * Counters behind the throttled logs: invalid packets, headers read and bodies parsed,
         * each logged at most once per 60 seconds.
         */
        private int invalidCount = 0;
        private long lastInvalidLogTime = -1L;
        private int headerCount = 0;
        private int bodyCount = 0;
        private long lastValidLogTime = -1L;

        public ReceiveThread(SPIPCChannel channel, int sessionId) {
            this.channel = channel;
            String sid = IdSuffixFormatter.getIdSuffix(IpcPpcsConnection.this.channel);
            setName("RecIPC-" + channel + sid );
        }

        @Override
        public synchronized void start() {
            this.running = true;
            super.start();
        }

        @Override
        public void interrupt() {

            // Clears running before interrupting, so both the loop condition and the checks inside
            // run() see the stop.
            this.running = false;
            super.interrupt();
        }

        @Override
        public void run() {
            int sid ;
            Logs.debug(TAG,"ipc#"+ IpcPpcsConnection.this.channel.deviceId +" init channel #" + this.channel);
            do {

                // Reading the shared id each pass lets handleControl end the loop by setting it to
                // -1.
                sid = IpcPpcsConnection.this.sessionId.get();
                if(sid < 0) {
                    break;
                }

                readLength = new int[1];
                readLength[0] = HeaderPacket.HEADER_LENGTH;
                // 阻塞读取, 直到断开或回调函数产生
                int result = PPCS_APIs.PPCS_Read(sid, this.channel.id, readBuffer, readLength, -1);
                Logs.verbose(TAG,describeSession(sid)+" read1 len:"+readLength[0]+"---res:"+ result);

                // Timeout, remote close and local close end the thread; other negative results
                // fall through.
                if(handleReadResult(sid, result)) {
                    break;
                }
                // Nothing was read, so there is no header to parse; try again.
                if (readLength[0] <= 0) continue;
                headerCount++;
                BaseIPCHeader header = IpcPpcsConnection.this.protocol.createHeader();
                try {
                    header.parse(readBuffer, 0, readLength[0]);
                }catch (IPCPacketParseException e) {
                    Logs.error(TAG,describeSession(sid)+" parse p2p header err:"+e);
                    continue;
                }
                Logs.verbose(TAG,describeSession(sid)+"parse p2p header-"+ header);

                // 构造IPCPacket
                IpcPacket packet = IpcPpcsConnection.this.protocol.createPacket(header);

                // The first invalid packet logs at once because lastInvalidLogTime starts at -1.
                // Later ones within 60,000 ms are only counted, and the next log shows how many
                // accumulated, then resets the count.
                if(!packet.isValid()) {
                    invalidCount++;
                    long now = SystemClock.elapsedRealtime();

                    if(lastInvalidLogTime < 0 || now - lastInvalidLogTime >= 60*1000L) {
                        lastInvalidLogTime = now;

                        Logs.debug(TAG,describeSession(sid)+"("+invalidCount+")invalid packet:"+header);

                        invalidCount = 0;
                    }
                    // The body is drained only when its length is positive and fits the buffer; a
                    // zero or oversized length skips the read entirely.
                    if (header.bodyLength > 0 && header.bodyLength <= readBuffer.length) {
                        readLength[0] = header.bodyLength;
                        // 丢弃无效包的包体, 保持数据流对齐
                        result = PPCS_APIs.PPCS_Read(sid, this.channel.id, readBuffer, readLength, -1);
                        if(handleReadResult(sid, result)) {
                            break;
                        }
                    }
                    continue;
                }

                // Protects the reused buffer. A valid header whose body length is out of range is
                // skipped without reading its body.
                if (header.bodyLength < 0 || header.bodyLength > readBuffer.length) {
                    Logs.error(TAG,describeSession(sid)+" invalid p2p body length:"+header.bodyLength);
                    continue;
                }
                readLength[0] = header.bodyLength;
                // 阻塞读取, 直到断开或回调函数产生
                result = PPCS_APIs.PPCS_Read(sid, this.channel.id, readBuffer, readLength, -1);
                Logs.verbose(TAG,describeSession(sid)+" read2 len:"+readLength[0]+"---res:"+result);

                if(handleReadResult(sid, result)) {
                    break;
                }

                boolean valid;
                try {
                    // A stop requested during the blocking read skips parsing and leaves the loop.
                    if (!running) {
                        break;
                    }
                    valid = packet.parse(readBuffer, 0, readLength[0]);
                }catch (IPCPacketParseException e) {
                    Logs.error(TAG,describeSession(sid)+" parse p2p body err:"+ e);
                    continue;
                }catch (Exception|Error ex ) {
                    Logs.error(TAG,describeSession(sid) + " parse p2p body err:" + ex);
                    ex.printStackTrace();
                    continue;
                }
                // Counts every parsed body, including those whose parse returned false. Comparing
                // headerCount with bodyCount in the minute log shows how many headers never
                // produced a body.
                bodyCount++;
                long now = SystemClock.elapsedRealtime();

                if(lastValidLogTime < 0 || now - lastValidLogTime >= 60*1000L) {
                    lastValidLogTime = now;

                    Logs.debug(TAG,describeSession(sid)+ "all("+headerCount+")valid packet:" + bodyCount);
                    headerCount = 0;
                    bodyCount = 0;
                }

                if(!valid) {
                    continue;
                }

                // Checked again so that packets parsed after a stop are not dispatched.
                if(!running) {
                    break;
                }
                if(isChannelEnabled(this.channel)) {
                    IpcPpcsConnection.this.commandSender.dispatch(packet, true);
                }
            } while (running);
            // Reached after a break or when running turns false, which happens at the next loop
            // check.
            Logs.debug(TAG,"---ReceiveThread is exit[" + this.channel.id + "]");
        }

        /**
         * Video and audio follow their subscribe flags; every other channel, such as IOCTRL, is
         * always dispatched.
         */
        private boolean isChannelEnabled(SPIPCChannel channel) {
            switch (channel) {
                case VIDEO:
                    return videoEnabled.get();
                case AUDIO:
                    return audioEnabled.get();
            }
            return true;
        }

        /**
         * Returns true when the loop must end. -13 and -12 also call postRetry, while -14 does
         * not, since the close was made locally. Any other value returns false and the loop goes
         * on.
         */
        private boolean handleReadResult(int sid, int result) {
            if(result == -13) {
                //Session Timeout
                Logs.error(TAG,describeSession(sid)+" Session Timeout");
                postRetry(sid);
                return true;
            }else if(result == -12)  {
                //Session Remote Close
                Logs.error(TAG,describeSession(sid)+" Session Remote Close");
                postRetry(sid);
                return true;
            }else if(result == -14) {
                //myself called PPCS_Close
                Logs.error(TAG,describeSession(sid)+" myself called PPCS_Close");
                return true;
            }

            return false;
        }

        private String describeSession(int sid) {

            return "ipc#"+IpcPpcsConnection.this.channel.deviceId + "@" + sid + "[" + this.channel + "]";
        }
    }
}
