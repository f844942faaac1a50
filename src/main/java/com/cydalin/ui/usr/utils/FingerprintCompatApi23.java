/*
 * Wraps the platform fingerprint service for API 23 and later so callers use their own crypto
 * wrapper and callback types instead of framework ones. Each public entry point fetches the
 * service from the given Context, and hasEnrolledFingerprints and isHardwareDetected report false
 * when the service is unavailable. authenticate converts the wrapper into a framework CryptoObject
 * on the way in. wrapCallback turns framework events back into FingerprintCallback calls, and on
 * success it converts the result's crypto object back into a wrapper. No state is kept between
 * calls.
 */
package com.cydalin.ui.usr.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.support.annotation.RestrictTo;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

@TargetApi(23)
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class FingerprintCompatApi23
{
    /**
     * Uses the class-keyed getSystemService lookup, which exists from API 23; every caller below
     * treats a null result as no fingerprint support.
     */
    private static FingerprintManager getFingerprintManager(Context context)
    {
        return context.getSystemService(FingerprintManager.class);
    }

    public static boolean hasEnrolledFingerprints(Context context)
    {
        FingerprintManager fm = getFingerprintManager(context);
        // The short-circuit keeps a missing service from being dereferenced, so no service means
        // false.
        return fm != null && fm.hasEnrolledFingerprints();
    }

    public static boolean isHardwareDetected(Context context)
    {
        FingerprintManager fm = getFingerprintManager(context);
        return fm != null && fm.isHardwareDetected();
    }

    /**
     * cancel is typed Object so callers need not reference the API 23 class; it must be an
     * android.os.CancellationSignal or null, because the cast below throws ClassCastException for
     * any other type.
     */
    public static void authenticate(Context context, FrameworkCryptoWrapper crypto, int groupId, Object cancel, FingerprintCallback callback, Handler handler)
    {
        FingerprintManager fm = getFingerprintManager(context);
        // With no fingerprint service the request is dropped silently and no callback method ever
        // fires.
        if (fm != null)
        {
            fm.authenticate(toFrameworkCryptoObject(crypto), (CancellationSignal) cancel, groupId, wrapCallback(callback), handler);
        }
    }

    /**
     * Checks cipher, then signature, then mac, and wraps the first non-null one; a null wrapper,
     * or one whose only primitive is null, yields null, so authentication then runs without a
     * crypto object.
     */
    private static FingerprintManager.CryptoObject toFrameworkCryptoObject(FrameworkCryptoWrapper crypto)
    {
        if (crypto == null)
        {
            return null;
        }
        else if (crypto.getCipher() != null)
        {
            return new FingerprintManager.CryptoObject(crypto.getCipher());
        }
        else if (crypto.getSignature() != null)
        {
            return new FingerprintManager.CryptoObject(crypto.getSignature());
        }
        else if (crypto.getMac() != null)
        {
            return new FingerprintManager.CryptoObject(crypto.getMac());
        }
        else
        {
            return null;
        }
    }

    /**
     * Reverse of toFrameworkCryptoObject with the same cipher, signature, mac order; it is used
     * only for the object returned on success.
     */
    private static FrameworkCryptoWrapper fromFrameworkCryptoObject(FingerprintManager.CryptoObject cryptoObject)
    {
        if (cryptoObject == null)
        {
            return null;
        }
        else if (cryptoObject.getCipher() != null)
        {
            return new FrameworkCryptoWrapper(cryptoObject.getCipher());
        }
        else if (cryptoObject.getSignature() != null)
        {
            return new FrameworkCryptoWrapper(cryptoObject.getSignature());
        }
        else if (cryptoObject.getMac() != null)
        {
            return new FrameworkCryptoWrapper(cryptoObject.getMac());
        }
        else
        {
            return null;
        }
    }

    /**
     * Forwards each framework event to the method of the same name. The callback must not be null.
     */
    private static FingerprintManager.AuthenticationCallback wrapCallback(final FingerprintCallback callback)
    {
        return new FingerprintManager.AuthenticationCallback()
        {
            @Override public void onAuthenticationError(int errMsgId, CharSequence errString)
            {
                callback.onAuthenticationError(errMsgId, errString);
            }

            @Override public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
            {
                callback.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
            {
                // result.getCryptoObject() is null when authenticate was given no crypto, so the
                // wrapped result then carries null.
                callback.onAuthenticationSucceeded(new AuthenticationResult(fromFrameworkCryptoObject(result.getCryptoObject())));
            }

            @Override public void onAuthenticationFailed()
            {
                callback.onAuthenticationFailed();
            }
        };
    }


    /**
     * Holds one primitive: each constructor sets its own field and leaves the other two null, so
     * the getters show which kind it is.
     */
    public static class FrameworkCryptoWrapper
    {
        private final Signature signature;
        private final Cipher cipher;
        private final Mac mac;

        public FrameworkCryptoWrapper(Signature signature)
        {
            this.signature = signature;
            this.cipher = null;
            this.mac = null;
        }

        public FrameworkCryptoWrapper(Cipher cipher)
        {
            this.signature = null;
            this.cipher = cipher;
            this.mac = null;
        }

        public FrameworkCryptoWrapper(Mac mac)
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
     * Carries the crypto wrapper released by a successful match; it may hold null.
     */
    public static final class AuthenticationResult
    {

        private FrameworkCryptoWrapper cryptoObject;

        public AuthenticationResult(FrameworkCryptoWrapper cryptoObject)
        {
            this.cryptoObject = cryptoObject;
        }

        public FrameworkCryptoWrapper getCryptoObject()
        {
            return cryptoObject;
        }
    }


    /**
     * Every method has an empty default, so a subclass overrides only the events it needs.
     */
    public static abstract class FingerprintCallback
    {
        public void onAuthenticationError(int errMsgId, CharSequence errString)
        {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
        {
        }

        public void onAuthenticationSucceeded(AuthenticationResult result)
        {
        }

        public void onAuthenticationFailed()
        {
        }
    }
}
