/*
 * Marker interface that adds nothing, inheriting every SpeechListener method unchanged.
 */
package com.cydalin.asr.callback;

public interface SpeechCallback extends SpeechListener {
}
