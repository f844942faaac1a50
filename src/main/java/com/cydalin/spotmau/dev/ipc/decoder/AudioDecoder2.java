/*
 * Decodes the payload of one audio packet into a fresh 4096-byte PacketBuffer, using G711Codec for
 * every codec id other than 0x05 and the native FaacDecoder for 0x05, and returns null whenever
 * nothing usable was produced.
 */
package com.cydalin.spotmau.dev.ipc.decoder;

import com.decoder.util.G711Codec;
import com.cydalin.common.log.Logs;
import com.cydalin.core.av.FaacDecoder;
import com.cydalin.core.p2p.protocol.body.SPAudioBody;
import com.cydalin.spotmau.dev.ipc.PacketBuffer;
import com.cydalin.spotmau.dev.ipc.PpcsSession;

/**
 * desc:音频解码
 */
public class AudioDecoder2 {

    private PpcsSession device;

    public AudioDecoder2(PpcsSession device) {
        this.device = device;
    }

    public PacketBuffer decode(SPAudioBody packet) {
        PacketBuffer buff = new PacketBuffer(4096);
        // A missing payload ends decoding at once, and the buffer just allocated is discarded.
        if (packet.payload == null) return null;

        if (packet.codecId != 0x05) {//g711
            buff.index = G711Codec.decode(482, buff.data, 0, packet.payload, 0, packet.payload.length);
        } else {//aac
            try {
                // An exception from the AAC decoder is caught and turned into index -1, so the
                // audio worker gets null instead of an exception.
                buff.index = FaacDecoder.decode(device.deviceId, buff.data, packet.payload, packet.payload.length);
            } catch (Exception e) {
                buff.index = -1;
                Logs.error("WsIPCSPDecAu", "decode aac err=" + e);
            }
        }

        // index is the byte count written into data, so zero or a negative value means failure and
        // callers skip dispatch.
        return buff.index > 0 ? buff : null;
    }


}
