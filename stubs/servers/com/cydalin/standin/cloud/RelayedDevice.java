package com.cydalin.standin.cloud;

import java.util.List;

/**
 * Stand-in seam (not part of the app): a device behind the cloud socket stand-in ({@link CloudSocket}).
 * The cloud hands it each device message the app relays, and sends its answers back to the app the way
 * the message came.
 */
public interface RelayedDevice {
    /** A relayed DeliverMessage (version 1: {@code message} is the device command as the app wrote it). */
    int DELIVER = 1;
    /** A relayed spAsynMsg.Message (version 2: {@code message} is its body, e.g. CoAP bytes to /device/passthrough). */
    int ASYNC = 2;
    /** A raw version-3 frame ({@code deviceId} is null: the frame names none). */
    int RAW = 3;

    /**
     * @param deviceId the device the app addressed (null for a raw frame)
     * @param version  {@link #DELIVER}, {@link #ASYNC} or {@link #RAW}
     * @param message  the bytes the app sent to the device
     * @return the device's answers, each sent back to the app in the same form; empty or null for none
     */
    List<byte[]> onRelayed(String deviceId, int version, byte[] message);
}
