/*
 * Plays audio that arrives on a P2P session's AUDIO channel through an AudioPlayerHelper, which by
 * default uses 4 buffers at 8000 Hz with 2 channels. startCapture starts and resumes the player,
 * and stopCapture stops it. startChannel pauses playback and stopChannel resumes it. Incoming
 * frames are written to the player as raw bytes.
 */
package com.cydalin.spotmau.dev.ipc;

import com.cydalin.common.audio.AudioPlayerHelper;
import com.cydalin.common.log.Logs;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.body.SPAudioBody;
import com.cydalin.spotmau.dev.ipc.listener.ChannelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IpcAudioChannel implements ChannelListener {

    final AudioPlayerHelper recorder;

    public IpcAudioChannel() {
        this(4, 8000, 2);
    }

    public IpcAudioChannel(int buffers, int sampleRate, int channelCount) {
        recorder = new AudioPlayerHelper(buffers, sampleRate, channelCount);
    }

    public void startCapture() {
        recorder.start();
        recorder.resume();
    }

    public void stopCapture() {
        recorder.stop();
    }

    public void startChannel() {
        recorder.pause();
    }

    public void stopChannel() {
        recorder.resume();
    }

    @Override
    public List<ProtocolDefines.SPIPCChannel> getInterestedChannel() {
        return new ArrayList<>(Arrays.asList(ProtocolDefines.SPIPCChannel.AUDIO));
    }

    @Override
    public void onChannelData(PpcsSession session, ProtocolDefines.SPIPCChannel channel, IpcPacket packet, Object extra) {
        Logs.verbose("WsIPCSPA", "rec audio#'" + session.deviceId + "' fr-" + channel + "---" + packet);
        // The frame is skipped only when the channel is not AUDIO and the body is not an
        // SPAudioBody, so either condition alone lets it through.
        if (!channel.equals(ProtocolDefines.SPIPCChannel.AUDIO) && !(packet.body instanceof SPAudioBody)) {
            return;
        }

        // `extra` must be a PacketBuffer; bytes 0 up to `index` are written, so `index` acts as
        // the valid data length.
        PacketBuffer frame = ((PacketBuffer) extra);
        recorder.writeAudio(frame.data, 0, frame.index);
    }

    @Override
    public void onChannelState(PpcsSession session, ProtocolDefines.SPIPCState state, int stateCode) {
    }

}
