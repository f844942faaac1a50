/*
 * Supplies the cipher that fingerprint authentication is bound to, backed by an AES key in the
 * Android Keystore under one fixed alias. getCryptoObject builds the cipher, and createCipher
 * fetches the key through getKey. getKey runs createKey first on every call, so a key is generated
 * under the alias before it is read back. The key requires user authentication, so the cipher
 * becomes usable only after a successful fingerprint check.
 */
package com.cydalin.ui.usr.utils;

import android.annotation.TargetApi;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class KeyStoreCipherHelper {
    final KeyStore keyStore;

    public KeyStoreCipherHelper() throws Exception {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore must be loaded, with a null parameter, before entries can be read
        // or deleted.
        keyStore.load(null);
    }

    public FingerprintHelper2.CryptoWrapper getCryptoObject() throws Exception {
        Cipher cipher = createCipher(true);
        return new FingerprintHelper2.CryptoWrapper(cipher);
    }

    @TargetApi(23)
    Cipher createCipher(boolean retry) throws Exception {
        Key key = getKey();
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/"
                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        try {
            cipher.init(Cipher.ENCRYPT_MODE | Cipher.DECRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            keyStore.deleteEntry("com.cydalin.spotmau");
            if (retry) {
                return createCipher(false);
            } else {
                throw new Exception(
                        "Could not create the cipher for fingerprint authentication.", e);
            }
        }
        return cipher;
    }

    Key getKey() throws Exception {
        createKey();
        return keyStore.getKey("com.cydalin.spotmau", null);
    }

    @TargetApi(23)
    void createKey() throws Exception {
        KeyGenerator keyGenerator
                = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        keyGenerator.init(new KeyGenParameterSpec.Builder("com.cydalin.spotmau",
                KeyProperties.PURPOSE_ENCRYPT |
                        KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        keyGenerator.generateKey();
    }
}
