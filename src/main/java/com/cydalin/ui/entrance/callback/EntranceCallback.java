/*
 * Callback interface with one no-argument method, onComplete, to signal completion.
 */
package com.cydalin.ui.entrance.callback;

public interface EntranceCallback {
    void onComplete();
}
