/*
 * Tests PpcsSession playback reporting, its connect failure path and AudioDecoder2, all without a
 * camera. Each session gets a progress listener that records reported times in positions, and
 * playback stats of 300 frames at 15 fps over 20000 ms. reportPosition sends a position only when
 * it is a second past the last one or near the end. Connection states are collected by a
 * ChannelListener and awaited with a latch.
 */
package com.cydalin.spotmau.dev.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydalin.common.log.Logs;
import com.cydalin.core.p2p.packet.AudioPacket;
import com.cydalin.core.p2p.packet.RecordFileInfoPacket;
import com.cydalin.core.p2p.ppcs.IpcPpcsConnection;
import com.cydalin.core.p2p.ppcs.P2pProtocolFactory;
import com.cydalin.core.p2p.protocol.IpcPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.spotmau.dev.ipc.decoder.AudioDecoder2;
import com.cydalin.spotmau.dev.ipc.listener.ChannelListener;
import com.cydalin.spotmau.dev.ipc.listener.InitListener;
import com.cydalin.spotmau.dev.ipc.listener.PlayerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A camera session: playback progress reporting and a connect that can't reach the camera. */
@RunWith(RobolectricTestRunner.class)
public class PpcsSessionTest {
    /**
     * Times handed to onFrame, in the order they were reported. The list is shared by both halves
     * of the first test, so it is cleared between them.
     */
    private final List<Long> positions = new ArrayList<>();

    @Before
    public void setUp() {
        Logs.init(RuntimeEnvironment.getApplication());
    }

    /**
     * frameTimeline true reads reportPosition's position argument as a frame number, and false
     * reads it as a time in milliseconds.
     */
    private PpcsSession session(boolean frameTimeline) {
        PpcsSession session = new PpcsSession("ABCDEF-123456", new P2pProtocolFactory(), new IpcAudioChannel(), frameTimeline, false);
        session.progressListener = new InitListener.Callback() {
            @Override
            public void onReady(InitListener initListener) {
            }

            @Override
            public void onFrame(InitListener initListener, PlayerListener listener, long timeUs) {
                positions.add(timeUs);
            }
        };
        RecordFileInfoPacket stats = new RecordFileInfoPacket();
        stats.videoFps = 15;
        stats.videoTotalFrame = 300;
        stats.videoTotalLen = 20000;
        session.setPlaybackStats(stats);
        return session;
    }

    @Test
    public void playbackPositionIsReportedEverySecondAndAtTheEnd() {
        // Frame n maps to n / 15 seconds, so frame 15 is 1000 ms and frame 30 is 2000 ms. Frame
        // 298 is within two frames of 300, so the total length 20000 is sent instead.
        PpcsSession byFrame = session(true);
        byFrame.reportPosition(null, 15, 0);   // 1000 ms
        byFrame.reportPosition(null, 20, 0);   // 1333 ms: under a second later, not reported
        byFrame.reportPosition(null, 30, 0);   // 2000 ms
        byFrame.reportPosition(null, 298, 0);  // within two frames of the end
        assertEquals(java.util.Arrays.asList(1000L, 2000L, 20000L), positions);

        positions.clear();
        PpcsSession byTime = session(false);
        // The third argument is subtracted from each position: 10000 gives 0, 12500 gives 2500 and
        // 29600 gives 19600. 30100 gives 20100, which is sent as the 20000 total.
        byTime.reportPosition(null, 10000, 10000); // first position always goes through
        byTime.reportPosition(null, 10900, 10000); // not a second further
        byTime.reportPosition(null, 12500, 10000);
        byTime.reportPosition(null, 29600, 10000);
        byTime.reportPosition(null, 30100, 10000); // within 800 ms of the total length
        assertEquals(java.util.Arrays.asList(0L, 2500L, 19600L, 20000L), positions);
    }

    /**
     * With no reachable camera, the listener must see CONNECTING first and then IDLE with a
     * negative error code, all within five seconds.
     */
    @Test
    public void aCameraThatCannotBeReachedLeavesTheSessionIdle() throws Exception {
        PpcsSession session = session(true);
        session.setConnection(new IpcPpcsConnection(session, new P2pProtocolFactory()));
        final List<ProtocolDefines.SPIPCState> states = Collections.synchronizedList(new ArrayList<ProtocolDefines.SPIPCState>());
        final CountDownLatch idle = new CountDownLatch(1);
        ChannelListener listener = new ChannelListener() {
            @Override
            public List<ProtocolDefines.SPIPCChannel> getInterestedChannel() {
                return Collections.emptyList();
            }

            @Override
            public void onChannelData(PpcsSession ipc, ProtocolDefines.SPIPCChannel channel, IpcPacket packet, Object tag) {
            }

            @Override
            public void onChannelState(PpcsSession ipc, ProtocolDefines.SPIPCState state, int errCode) {
                states.add(state);
                if (state == ProtocolDefines.SPIPCState.IPC_STATE_IDLE) {
                    assertTrue(errCode < 0);
                    idle.countDown();
                }
            }
        };
        session.addListener(listener);
        session.connect();
        session.pause(); // the session's own connect request (IpcSession.connect)
        assertTrue(idle.await(5, TimeUnit.SECONDS));
        assertEquals(ProtocolDefines.SPIPCState.IPC_STATE_CONNECTING, states.get(0));
        assertTrue(!session.isConnected());
        session.disconnect();
    }

    /**
     * Codec 6 frames with 160 payload bytes decode to 320 PCM bytes, two per input byte. A null
     * payload gives null instead of a buffer.
     */
    @Test
    public void g711AudioFramesDecodeToTwoBytesPerSample() {
        AudioDecoder2 decoder = new AudioDecoder2(session(true));
        AudioPacket frame = new AudioPacket();
        frame.codecId = 6;
        frame.payload = new byte[160];
        PacketBuffer pcm = decoder.decode(frame);
        assertEquals(320, pcm.index);
        frame.payload = null;
        assertEquals(null, decoder.decode(frame));
    }
}
