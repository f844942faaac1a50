/*
 * Relays fingerprint authentication events to a Handler as messages. Each override first runs the
 * parent's handling and then, when a handler was given, posts a message with a fixed what code.
 * Errors post 1000 and help posts 1001, each with its id in arg1. Success posts 1002 and failure
 * posts 1003.
 */
package com.cydalin.ui.usr.utils;

import android.os.Handler;

public class FingerprintCallback extends FingerprintHelper2.AuthCallback {
    /**
     * May be null; then events are still passed to the parent, but no message is sent.
     */
    private Handler handler = null;

    public FingerprintCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        if (handler != null) {
            // arg1 carries errMsgId and arg2 is always 0, so receivers read only arg1 for this
            // code.
            handler.obtainMessage(1000,
                    errMsgId, 0).sendToTarget();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        if (handler != null) {
            handler.obtainMessage(1001,
                    helpMsgId, 0).sendToTarget();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintHelper2.AuthResult result) {
        super.onAuthenticationSucceeded(result);
        if (handler != null) {
            handler.obtainMessage(1002)
                    .sendToTarget();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        if (handler != null) {
            handler.obtainMessage(1003)
                    .sendToTarget();
        }
    }
}
