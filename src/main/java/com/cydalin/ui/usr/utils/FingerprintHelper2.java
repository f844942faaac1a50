/*
 * Gives the app one fingerprint entry point for any Android version by routing calls through a
 * delegate chosen once from the running SDK level. On API 23 and later the delegate converts the
 * support-library CancellationSignal, this file's CryptoWrapper and its AuthCallback into
 * FingerprintCompatApi23 types and forwards the call. On a success event it converts the crypto
 * object back into a CryptoWrapper inside an AuthResult. Below API 23 the fallback reports no
 * hardware and no enrolled fingerprints and ignores authenticate. An instance stores only the
 * Context given to create; all routing goes through the shared static delegate.
 */
package com.cydalin.ui.usr.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.os.CancellationSignal;

import com.cydalin.ui.usr.utils.FingerprintCompatApi23.AuthenticationResult;
import com.cydalin.ui.usr.utils.FingerprintCompatApi23.FingerprintCallback;
import com.cydalin.ui.usr.utils.FingerprintCompatApi23.FrameworkCryptoWrapper;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * 根据系统版本获取指纹识别的工具类
 */
public final class FingerprintHelper2
{
    /**
     * Shared by every instance and assigned once, in the static block below, when the class loads.
     */
    static FingerprintDelegate delegate;

    static
    {
        // Build.VERSION_CODES.M is API 23, the first level with FingerprintManager, so the API 23
        // path is reached only on devices that have it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            delegate = new FingerprintApi23();
        }
        else
        {
            delegate = new FingerprintFallback();
        }
    }

    /**
     * Each call returns a new helper bound to the given Context, which every method below passes
     * to the delegate.
     */
    public static FingerprintHelper2 create(Context context)
    {
        return new FingerprintHelper2(context);
    }

    private Context context;

    private FingerprintHelper2(Context context)
    {
        this.context = context;
    }

    public boolean hasEnrolledFingerprints()
    {
        return delegate.hasEnrolledFingerprints(this.context);
    }

    public boolean isHardwareDetected()
    {
        return delegate.isHardwareDetected(this.context);
    }

    /**
     * Below API 23 this returns without calling any AuthCallback method, so no result or error
     * ever arrives on such devices.
     */
    public void authenticate(CryptoWrapper crypto, int groupId, CancellationSignal cancel, AuthCallback callback, Handler handler)
    {
        delegate.authenticate(context, crypto, groupId, cancel, callback, handler);
    }


    /**
     * Used below API 23: both queries return false and authenticate does nothing.
     */
    private static class FingerprintFallback implements FingerprintDelegate
    {
        public FingerprintFallback()
        {
        }

        @Override public boolean hasEnrolledFingerprints(Context context)
        {
            return false;
        }

        @Override public boolean isHardwareDetected(Context context)
        {
            return false;
        }

        @Override public void authenticate(Context context, CryptoWrapper crypto, int groupId, CancellationSignal cancel, AuthCallback callback, Handler handler)
        {
        }
    }

    private static class FingerprintApi23 implements FingerprintDelegate
    {
        public FingerprintApi23()
        {
        }

        @Override public boolean hasEnrolledFingerprints(Context context)
        {
            return FingerprintCompatApi23.hasEnrolledFingerprints(context);
        }

        @Override public boolean isHardwareDetected(Context context)
        {
            return FingerprintCompatApi23.isHardwareDetected(context);
        }

        @Override public void authenticate(Context context, CryptoWrapper crypto, int groupId, CancellationSignal cancel, final AuthCallback callback, Handler handler)
        {
            // The support CancellationSignal is unwrapped into the framework object it exposes,
            // which FingerprintCompatApi23 casts to android.os.CancellationSignal; a null cancel
            // stays null.
            FingerprintCompatApi23.authenticate(context, toFrameworkCryptoObject(crypto), groupId, (cancel != null) ? cancel.getCancellationSignalObject() : null, wrapCallback(callback), handler);
        }

        /**
         * Copies the single primitive into a FrameworkCryptoWrapper, trying cipher, then
         * signature, then mac; null input or a wrapper holding no primitive gives null.
         */
        private static FrameworkCryptoWrapper toFrameworkCryptoObject(CryptoWrapper crypto)
        {
            if (crypto == null)
            {
                return null;
            }
            else if (crypto.getCipher() != null)
            {
                return new FrameworkCryptoWrapper(crypto.getCipher());
            }
            else if (crypto.getSignature() != null)
            {
                return new FrameworkCryptoWrapper(crypto.getSignature());
            }
            else if (crypto.getMac() != null)
            {
                return new FrameworkCryptoWrapper(crypto.getMac());
            }
            else
            {
                return null;
            }
        }

        /**
         * Inverse conversion for the success result, in the same order; it returns null when
         * authentication ran without a crypto object.
         */
        static CryptoWrapper fromFrameworkCryptoObject(FrameworkCryptoWrapper cryptoObject)
        {
            if (cryptoObject == null)
            {
                return null;
            }
            else if (cryptoObject.getCipher() != null)
            {
                return new CryptoWrapper(cryptoObject.getCipher());
            }
            else if (cryptoObject.getSignature() != null)
            {
                return new CryptoWrapper(cryptoObject.getSignature());
            }
            else if (cryptoObject.getMac() != null)
            {
                return new CryptoWrapper(cryptoObject.getMac());
            }
            else
            {
                return null;
            }
        }

        /**
         * Each FingerprintCallback event goes to the AuthCallback method of the same name, so
         * callback must be non-null or the first event throws NullPointerException.
         */
        private static FingerprintCallback wrapCallback(final AuthCallback callback)
        {
            return new FingerprintCallback()
            {
                @Override public void onAuthenticationError(int errMsgId, CharSequence errString)
                {
                    callback.onAuthenticationError(errMsgId, errString);
                }

                @Override public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
                {
                    callback.onAuthenticationHelp(helpMsgId, helpString);
                }

                @Override public void onAuthenticationSucceeded(AuthenticationResult result)
                {
                    callback.onAuthenticationSucceeded(new AuthResult(fromFrameworkCryptoObject(result.getCryptoObject())));
                }

                @Override public void onAuthenticationFailed()
                {
                    callback.onAuthenticationFailed();
                }
            };
        }
    }

    /**
     * Interface for the two version-specific implementations; every method takes the Context
     * explicitly because the delegate is static and shared by all instances.
     */
    private interface FingerprintDelegate
    {
        boolean hasEnrolledFingerprints(Context context);

        boolean isHardwareDetected(Context context);

        void authenticate(Context context, CryptoWrapper crypto, int groupId, CancellationSignal cancel, AuthCallback callback, Handler handler);
    }


    /**
     * Same one-of-three layout as FrameworkCryptoWrapper: each constructor fills one field and
     * leaves the other two null.
     */
    public static class CryptoWrapper
    {
        private final Signature signature;
        private final Cipher cipher;
        private final Mac mac;

        public CryptoWrapper(Signature signature)
        {
            this.signature = signature;
            this.cipher = null;
            this.mac = null;
        }

        public CryptoWrapper(Cipher cipher)
        {
            this.signature = null;
            this.cipher = cipher;
            this.mac = null;
        }

        public CryptoWrapper(Mac mac)
        {
            this.signature = null;
            this.cipher = null;
            this.mac = mac;
        }

        public Signature getSignature()
        {
            return signature;
        }

        public Cipher getCipher()
        {
            return cipher;
        }

        public Mac getMac()
        {
            return mac;
        }
    }


    /**
     * Success payload; getCryptoObject returns null when no crypto object was used.
     */
    public static final class AuthResult
    {
        private CryptoWrapper cryptoObject;

        public AuthResult(CryptoWrapper cryptoObject)
        {
            this.cryptoObject = cryptoObject;
        }

        public CryptoWrapper getCryptoObject()
        {
            return cryptoObject;
        }
    }


    /**
     * The empty defaults let subclasses override only the events they handle.
     */
    public static abstract class AuthCallback
    {
        public void onAuthenticationError(int errMsgId, CharSequence errString)
        {
            // 错误
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
        {
            // 识别帮助
        }

        public void onAuthenticationSucceeded(AuthResult result)
        {
            // 识别通过
        }

        public void onAuthenticationFailed()
        {
            // 识别失败
        }
    }
}
