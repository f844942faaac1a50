/*
 * Shows video frames arriving from an IpcDevice's PpcsSession on a GL player view. onPlayEvent
 * binds the view to a device by storing it in ipcRef and registering this view as a session
 * listener; restartPlayback unregisters it and clears the reference. onChannelData unpacks each
 * decoded video frame into Y, U and V buffers and passes them to pushFrame, dropping frames from
 * any session other than the bound device's. The render callbacks signal the first rendered frame
 * to the RenderListener once per binding and report each shown frame's time back to the session.
 */
package com.cydalin.spotmau.dev.ipc;

import android.content.Context;
import android.util.AttributeSet;

import com.cydalin.core.av.GlMediaPlayer;
import com.cydalin.core.av.jni.AVFrame;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines.SPIPCChannel;
import com.cydalin.core.p2p.protocol.ProtocolDefines.SPIPCState;
import com.cydalin.core.p2p.protocol.body.SPStatusBody;
import com.cydalin.spotmau.dev.ipc.decoder.DecodedFrame;
import com.cydalin.spotmau.dev.ipc.listener.ChannelListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener.RenderListener;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class RemoteMediaPlayer extends GlMediaPlayer implements PlayerListener, ChannelListener {
    /**
     * Holds only an IpcDevice or null: onPlayEvent stores the device only after its instanceof
     * check, and restartPlayback clears it.
     */
    private final AtomicReference<BaseIPC> ipcRef = new AtomicReference<>();

    public RemoteMediaPlayer(Context context) {
        super(context);
    }

    public RemoteMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RenderListener renderListener;
    /**
     * Becomes true on the first rendered frame after a bind, so renderListener fires once per
     * binding; onPlayEvent and restartPlayback reset it.
     */
    private volatile boolean rendering = false;

    @Override
    public void onPlayEvent(BaseIPC ipc, int result) {
        if (!(ipc instanceof IpcDevice)) {
            return;
        }

        IpcDevice device = (IpcDevice) ipc;

        setOnViewSlideListener(device);

        PpcsSession session = device.ppcsSession;
        // The device is stored before addListener, so frames that arrive right after registration
        // already match the bound session and pass isStale. It stays stored even when the session
        // is null.
        ipcRef.set(ipc);
        rendering = false;
        if (session == null)
            return;

        session.addListener(this);
        resetTiming();
    }

    @Override
    public void restartPlayback() {
        captureRequested = false;
        rendering = false;
        setOnViewSlideListener(null);
        final BaseIPC ipc = ipcRef.get();
        if (ipc == null || !(ipc instanceof IpcDevice)) {
            return;
        }

        IpcDevice device = (IpcDevice) ipc;
        PpcsSession session = device.ppcsSession;
        if (session == null)
            return;

        // The listener is removed before the reference is cleared; ipcRef stays set when the
        // device has no session.
        session.removeListener(this);
        ipcRef.set(null);
    }

    @Override
    public void setOnRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    @Override
    public void onChannelState(PpcsSession session, SPIPCState state, int code) {

    }

    @Override
    public void onChannelData(PpcsSession session, SPIPCChannel channel, IpcPacket packet, Object data) {
        // Drops data from a session that is not the bound device's, such as an earlier device's
        // session still delivering after a rebind.
        if (isStale(session))
            return;

        if (SPIPCChannel.VIDEO.equals(channel) && packet.body instanceof SPStatusBody) {
            // Only VIDEO packets with an SPStatusBody reach this cast, so data is taken to be a
            // DecodedFrame. Each wrap views the first ySize, uSize or vSize bytes of the plane
            // arrays without copying them.
            DecodedFrame decodedFrame = (DecodedFrame) data;
            if (decodedFrame.frame != null) {
                AVFrame frame = decodedFrame.frame;
                pushFrame(frame.pts,frame.width,frame.height
                        ,ByteBuffer.wrap(frame.y,0,frame.ySize)
                        ,ByteBuffer.wrap(frame.u,0,frame.uSize)
                        ,ByteBuffer.wrap(frame.v,0,frame.vSize));
            }
        }
    }

    @Override
    public List<SPIPCChannel> getInterestedChannel() {
        // Returns a new mutable list holding only VIDEO on each call.
        return new ArrayList<>(Arrays.asList(
                SPIPCChannel.VIDEO
        ));
    }

    @Override
    protected void onFrameRendered() {
        BaseIPC ipc = ipcRef.get();
        if (ipc == null) {
            return;
        }

        if (!rendering) {
            rendering = true;
            if (renderListener != null) {
                renderListener.onRender(this, ipc);
            }
        }
    }

    @Override
    protected void onFrameShown(long time) {
        BaseIPC ipc = ipcRef.get();
        if (ipc == null || !(ipc instanceof IpcDevice)) {
            return;
        }

        IpcDevice device = (IpcDevice) ipc;
        PpcsSession session = device.ppcsSession;
        if (session == null)
            return;

        session.reportPosition(this,time,startVideoTime);
    }

    private boolean isStale(PpcsSession session) {
        BaseIPC ipc = ipcRef.get();
        // The cast holds because ipcRef never holds anything but an IpcDevice. A null device
        // session differs from any non-null incoming session, so those frames count as stale.
        return ipc == null || !(session == ((IpcDevice)ipc).ppcsSession);
    }

    @Override
    public int getVideoPacketSize() {
        BaseIPC ipc = ipcRef.get();
        if (ipc == null || !(ipc instanceof IpcDevice)) {
            return 0;
        }

        IpcDevice device = (IpcDevice) ipc;
        PpcsSession session = device.ppcsSession;
        if (session == null)
            return 0;

        // Reports the session's buffer level, or 0 while no device with a session is bound.
        return session.getBufferLevel();
    }
}
