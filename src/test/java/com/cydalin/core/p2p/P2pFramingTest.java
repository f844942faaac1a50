/*
 * Checks the byte framing of the camera's two P2P packet families. For the first family,
 * IpcPacket.make writes a HeaderPacket and a DataPacket body into data, and the video, audio,
 * record-info and image packets parse big-endian fields from raw frames. For the second family,
 * PacketHeader makes and parses a 14-byte header, and the body classes write and read their fields
 * as TLV. The last test checks that each factory picks a body class from the header's proto value.
 */
package com.cydalin.core.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.core.p2p.packet.AudioPacket;
import com.cydalin.core.p2p.packet.DataPacket;
import com.cydalin.core.p2p.packet.HeaderPacket;
import com.cydalin.core.p2p.packet.ImagePacket;
import com.cydalin.core.p2p.packet.ModePacket;
import com.cydalin.core.p2p.packet.RecordFileInfoPacket;
import com.cydalin.core.p2p.packet.VideoPacket;
import com.cydalin.core.p2p.ppcs.P2pProtocolFactory;
import com.cydalin.core.p2p.protocol.IPCPacketParseException;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines.SPCtrlType;
import com.cydalin.core.p2p.spotmau.SpotmauPacketFactory;
import com.cydalin.core.p2p.spotmau.protocol.PacketHeader;
import com.cydalin.core.p2p.spotmau.protocol.body.AudioBody;
import com.cydalin.core.p2p.spotmau.protocol.body.EncodedMediaData;
import com.cydalin.core.p2p.spotmau.protocol.body.MediaDataWithStatus;
import com.cydalin.core.p2p.spotmau.protocol.body.ShortBinaryBody;

import com.cydalin.common.log.Logs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Framing of the camera's two P2P protocols: the PPCS packets and the own TLV-bodied packets. */
@RunWith(RobolectricTestRunner.class)
public class P2pFramingTest {

    @Before
    public void setUp() {
        Logs.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ppcsTalkPacketIsHeaderThenCodecTimestampAndSamples() throws Exception {
        IpcPacket pkt = new IpcPacket();
        pkt.header = new HeaderPacket((byte) 100);
        pkt.header.ctrlType = SPCtrlType.NON;
        DataPacket body = new DataPacket();
        body.codecId = 6;
        body.timeStamp = 0x01020304;
        body.payload = new byte[]{9, 8};
        pkt.body = body;
        pkt.make();
        // The first 8 bytes are the header: proto 100, then 1, 3, four zeros and the body length
        // 10. The body is codec 6 followed by three zero bytes, then the timestamp 0x01020304
        // big-endian, then the two samples, so 4 + 4 + 2 = 10.
        assertArrayEquals(new byte[]{100, 1, 3, 0, 0, 0, 0, 10, 6, 0, 0, 0, 1, 2, 3, 4, 9, 8}, pkt.data);

        HeaderPacket read = new HeaderPacket();
        // Parsing the header back returns the proto, control type and body length that make wrote.
        read.parse(pkt.data, 0, HeaderPacket.HEADER_LENGTH);
        assertEquals(100, read.proto);
        assertEquals(SPCtrlType.NON, read.ctrlType);
        assertEquals(10, read.bodyLength);
    }

    @Test
    public void ppcsMediaBodiesAreReadBigEndianAndChecked() throws Exception {
        VideoPacket video = new VideoPacket();
        // The timestamp is in bytes 4 to 7, which hold 00 00 01 00 and read as 256 big-endian. The
        // last two bytes are the payload.
        byte[] frame = {5, 1, 1, 0, 0, 0, 0x01, 0x00, 0x77, 0x66};
        assertTrue(video.parse(frame, 0, frame.length));
        assertEquals(5, video.codecId);
        assertEquals(256, video.timeStamp);
        assertTrue(video.isKeyValid());
        assertArrayEquals(new byte[]{0x77, 0x66}, video.payload);
        // Eight bytes leave no room for a payload, and video parse reports that by returning
        // false.
        assertFalse(new VideoPacket().parse(frame, 0, 8));

        AudioPacket audio = new AudioPacket();
        // The audio head is also 8 bytes: 0x0201 comes from bytes 6 and 7, and the ninth byte is
        // the payload.
        audio.parse(new byte[]{6, 0, 0, 0, 0, 0, 0x02, 0x01, 0x11}, 0, 9);
        assertEquals(0x0201, audio.timeStamp);
        assertArrayEquals(new byte[]{0x11}, audio.payload);
        try {
            // Audio refuses an empty payload by throwing, where video returns false.
            new AudioPacket().parse(new byte[8], 0, 8);
            throw new AssertionError("an empty audio frame must be refused");
        } catch (IPCPacketParseException expected) {
        }

        // Each count sits in the low byte of a big-endian int, at offsets 0, 4 and 8. The total
        // length is reported in milliseconds, so 60 becomes 60000.
        byte[] info = new byte[32];
        info[3] = 15;  // fps
        info[7] = 60;  // seconds
        info[11] = 90; // frames
        RecordFileInfoPacket record = new RecordFileInfoPacket();
        assertTrue(record.parse(info, 0, info.length));
        assertEquals(15, record.videoFps);
        assertEquals(60000, record.videoTotalLen);
        assertEquals(90, record.videoTotalFrame);
    }

    @Test
    public void ppcsImageWithANameOf128BytesOrMoreIsRead() throws Exception {
        // Four head bytes with the name length in the first, then 200 name bytes and a 2-byte
        // payload. 200 is above a signed byte's range, so the length must be read unsigned; read
        // signed, it would be -56.
        byte[] pkt = new byte[4 + 200 + 2];
        pkt[0] = (byte) 200; // name length
        java.util.Arrays.fill(pkt, 4, 204, (byte) 'a');
        pkt[204] = 0x11;
        pkt[205] = 0x22;
        ImagePacket image = new ImagePacket();
        assertTrue(image.parse(pkt, 0, pkt.length));
        assertEquals(200, image.name.length());
        assertArrayEquals(new byte[]{0x11, 0x22}, image.payload);
    }

    @Test
    public void spotmauHeaderRoundTripsAndRefusesOversizedBodies() throws Exception {
        PacketHeader header = new PacketHeader((byte) 11);
        header.ctrlType = SPCtrlType.CON;
        header.bodyLength = 300;
        byte[] made = header.make();
        assertEquals(14, made.length);

        PacketHeader read = new PacketHeader();
        read.parse(made, 0, made.length);
        assertEquals((byte) 0xAA, read.label);
        // The sequence that make wrote is read back unchanged, along with the 0xAA label checked
        // above.
        assertEquals(header.sequence, read.sequence);
        assertEquals(11, read.proto);
        assertEquals(SPCtrlType.CON, read.ctrlType);
        assertEquals(300, read.bodyLength);

        // Setting byte 6 to 0x7f raises the stored body length above the 511986-byte limit, and
        // parse refuses it.
        made[6] = 0x7f;
        try {
            new PacketHeader().parse(made, 0, made.length);
            throw new AssertionError("a body over 511986 bytes must be refused");
        } catch (IPCPacketParseException expected) {
        }
    }

    @Test
    public void spotmauMediaBodiesCarryTheirFieldsThroughTlv() throws Exception {
        EncodedMediaData video = new EncodedMediaData();
        video.codecId = 2;
        // The timestamp is above 2^32, which checks that the TLV field keeps all 64 bits.
        video.timeStamp = 123456789012L;
        video.key = 1;
        video.online = 1;
        video.payload = new byte[]{1, 2, 3};
        byte[] made = video.make();
        EncodedMediaData readVideo = new EncodedMediaData();
        readVideo.parse(made, 0, made.length);
        assertEquals(2, readVideo.codecId);
        assertEquals(123456789012L, readVideo.timeStamp);
        assertTrue(readVideo.isKeyValid());
        assertEquals(1, readVideo.online);
        assertArrayEquals(new byte[]{1, 2, 3}, readVideo.payload);

        AudioBody audio = new AudioBody();
        audio.codecId = 5;
        audio.timeStamp = 7;
        audio.payload = new byte[]{4};
        byte[] audioBytes = audio.make();
        // The made body is 17 bytes for a single payload byte, so any change to the TLV field
        // widths changes this total.
        assertEquals(2 + 9 + 5 + 1, audioBytes.length);
        AudioBody readAudio = new AudioBody();
        readAudio.parse(audioBytes, 0, audioBytes.length);
        assertEquals(7, readAudio.timeStamp);

        MediaDataWithStatus status = new MediaDataWithStatus();
        status.online = 1;
        // With only online set, the body is 2 bytes. flag is set next and must survive the round
        // trip alongside online.
        assertEquals(2, status.make().length);
        status.flag = 3;
        MediaDataWithStatus readStatus = new MediaDataWithStatus();
        byte[] statusBytes = status.make();
        readStatus.parse(statusBytes, 0, statusBytes.length);
        assertEquals(1, readStatus.online);
        assertEquals(3, readStatus.flag);
    }

    @Test
    public void factoriesPickTheBodyByProto() throws Exception {
        P2pProtocolFactory ppcs = new P2pProtocolFactory();
        // The factory is reset with 300 before any packet is created.
        ppcs.onReset(300);
        // Proto 2 gives a record-info body, and proto 12 gives an image body.
        assertTrue(ppcs.createPacket(new HeaderPacket((byte) 2)).body instanceof RecordFileInfoPacket);
        assertTrue(ppcs.createPacket(new HeaderPacket((byte) 12)).body instanceof ImagePacket);
        assertEquals(44, ((ModePacket) ppcs.createCtrlPacket((byte) 3).body).value);

        SpotmauPacketFactory spotmau = new SpotmauPacketFactory();
        IpcPacket ack = spotmau.createAckPacket((byte) 1);
        assertEquals(SPCtrlType.ACK, ack.header.ctrlType);
        assertEquals(200, ((ShortBinaryBody) ack.body).typeCode);
        assertTrue(spotmau.createPacket(new PacketHeader((byte) 10)).body instanceof EncodedMediaData);
        // Proto 7 has no body class in this factory, so it yields a packet with a null body rather
        // than an exception.
        assertEquals(null, spotmau.createPacket(new PacketHeader((byte) 7)).body);
    }
}
