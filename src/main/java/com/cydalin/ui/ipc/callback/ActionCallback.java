/*
 * Single no-argument callback that implementers run when an action fires.
 */
package com.cydalin.ui.ipc.callback;

public interface ActionCallback {

    void onTriggered();
}
