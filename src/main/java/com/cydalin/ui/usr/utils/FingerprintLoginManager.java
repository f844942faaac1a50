/*
 * Lazily created singleton that runs fingerprint authentication through FingerprintHelper2. The
 * constructor builds the helper from the application context. startFingerprintLogin cancels any
 * active session, checks hardware and enrollment, then starts authenticate with a cipher from
 * KeyStoreCipherHelper. Results reach the Handler set through setResultHandler by way of
 * FingerprintCallback. stopListening cancels and drops the cancellation signal, so the next start
 * makes a fresh one.
 */
package com.cydalin.ui.usr.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.os.CancellationSignal;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;

/**
 * 指纹登录
 */
public class FingerprintLoginManager {

    private static FingerprintLoginManager instance;

    /**
     * Taken from the application context when the instance is built, so this object does not hold
     * an Activity.
     */
    private Context context = AppContext.getInstance().getAppContext();

    private CancellationSignal cancellationSignal;
    private FingerprintCallback callback;
    private FingerprintHelper2 fingerprintManager;
    private Handler resultHandler;

    private FingerprintLoginManager() {
        initManager();
    }

    public static FingerprintLoginManager getInstance() {
        if (instance == null)
            instance = new FingerprintLoginManager();
        return instance;
    }

    /**
     * Should be set before startFingerprintLogin, since the callback captures the handler at
     * start; later changes affect only the next start.
     */
    public void setResultHandler(Handler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * 是否有指纹硬件
     */
    public boolean isHardwareDetected() {
        // When the helper could not be created, both capability checks report false instead of
        // failing.
        if (fingerprintManager != null)
            return fingerprintManager.isHardwareDetected();
        else
            return false;
    }

    /**
     * 手机是否有注册指纹
     */
    public boolean hasEnrolledFingerprints() {
        if (fingerprintManager != null)
            return fingerprintManager.hasEnrolledFingerprints();
        else
            return false;
    }

    private void initManager() {
        fingerprintManager = FingerprintHelper2.create(context);
    }

    public void startFingerprintLogin() {
        // A still-active signal is cancelled first, so at most one session runs and the fresh
        // start gets a new signal.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            Logs.debug("FingerPrintLogin", "mCancellationSignal.isCanceled() false");
            stopListening();
        }

        // 判断设备是否有指纹硬件
        if (!isHardwareDetected() || !hasEnrolledFingerprints()) {
            return;
        }

        startListening(true);
    }

    /**
     * When b is true, one IllegalStateException causes a single retry with b false, so a failure
     * cannot loop. Every failure clears the signal through stopListening.
     */
    private void startListening(boolean b) {
        try {
            KeyStoreCipherHelper keyStoreCipherHelper = new KeyStoreCipherHelper();
            if (cancellationSignal == null) {
                cancellationSignal = new CancellationSignal();
            }
            // A new callback per attempt picks up the current resultHandler.
            callback = new FingerprintCallback(resultHandler);
            fingerprintManager.authenticate(keyStoreCipherHelper.getCryptoObject(), 0,
                    cancellationSignal, callback, null);
        } catch (Exception e) {
            stopListening();
            if (b && e instanceof IllegalStateException) {
                startListening(false);
            }
            Logs.error("FingerPrintLogin", "load key error:" + e.getMessage());
        }
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            try {
                cancellationSignal.cancel();
            } catch (Exception e) {
                Logs.error("FingerPrint", "stop listener:" + e.toString());
            }
            // Cleared even when cancel throws, so the next start never reuses a cancelled signal.
            cancellationSignal = null;
        }
    }
}
