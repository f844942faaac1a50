/*
 * Listener receiving one timestamp as both a long pts and a double time.
 */
package com.cydalin.core.av.interfaces;

public interface TimestampCallback {

    void onTimestamp(long pts, double time);
}
