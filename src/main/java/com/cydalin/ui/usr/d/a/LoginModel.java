/*
 * Adds fingerprint control to LoginRepository's login services. It wraps the shared
 * FingerprintLoginManager. The constructor registers a Handler with the manager, and that handler
 * turns each Message into callback(what, arg1). The presenter must call setCallback to receive
 * these results; until then messages are dropped. The same handler runs the presenter's delayed
 * restarts.
 */
package com.cydalin.ui.usr.d.a;

import android.os.Handler;
import android.os.Message;

import com.cydalin.common.ResultCallback;
import com.cydalin.ui.usr.d.LoginRepository;
import com.cydalin.ui.usr.utils.FingerprintHelper;
import com.cydalin.ui.usr.utils.FingerprintLoginManager;
import com.cydalin.ui.usr.utils.LoginHelper;

import java.lang.ref.WeakReference;

public class LoginModel extends LoginRepository {
    private FingerprintLoginManager fingerprintManager;
    private ResultCallback<Integer> callback;
    private Handler handler;

    public LoginModel() {
        super();
        fingerprintManager = FingerprintLoginManager.getInstance();
        handler = new ResultHandler(this);
        fingerprintManager.setResultHandler(handler);
    }

    public void setFingerprintEnabled(boolean enabled) {
        // Writes only while the hint flag is off, so a call can turn it on but never turns it off.
        if (!FingerprintHelper.isDeleteHintEnabled()) {
            FingerprintHelper.setDeleteHintEnabled(enabled);
        }
    }

    public void clearSession() {
        LoginHelper.refreshLoginState();
    }

    public void setCallback(ResultCallback<Integer> callback) {
        this.callback = callback;
    }

    public void startFingerprintLogin() {
        if (fingerprintManager != null) {
            fingerprintManager.startFingerprintLogin();
        }
    }

    public void stopFingerprintLogin() {
        if (fingerprintManager != null) {
            fingerprintManager.stopListening();
        }
    }

    public boolean isFingerprintAvailable() {
        // Unlike the start and stop methods, this method has no null check on the manager.
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean runDelayed(Runnable runnable, long delay) {
        // Posts to the same handler that delivers manager results and returns postDelayed's
        // result.
        return handler.postDelayed(runnable, delay);
    }

    private static class ResultHandler extends Handler {
        /**
         * A weak reference lets the model be collected while the manager still holds this handler.
         * A collected model silently drops later messages.
         */
        private WeakReference<LoginModel> owner;

        public ResultHandler(LoginModel model) {
            this.owner = new WeakReference<>(model);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginModel model = owner.get();
            if (model != null) {
                // msg.what becomes the result code, and arg1 is boxed into the Integer value.
                int code = msg.what;
                if (model.callback != null) {
                    model.callback.onResultCallback(code, msg.arg1);
                }
            }
        }
    }
}
