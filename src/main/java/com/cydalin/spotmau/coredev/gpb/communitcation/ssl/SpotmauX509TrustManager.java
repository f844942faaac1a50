/*
 * X509 trust manager used by SslSession that adds a subject-name check on top of the platform's
 * default trust store. The constructor keeps the first X509TrustManager from the default
 * TrustManagerFactory. checkServerTrusted first lets that default validate the chain. It then
 * walks the chain and accepts only if a certificate's subject name passes
 * ServerConfig.isKnownDomain. Client checks accept anything, and no issuers are advertised.
 */
package com.cydalin.spotmau.coredev.gpb.communitcation.ssl;

import android.util.Log;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.ServerConfig;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SpotmauX509TrustManager implements X509TrustManager {

    private static final String TAG = "SpotmauX509TrustManager";

    private final X509TrustManager defaultTrustManager;

    public SpotmauX509TrustManager()
            throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted CAs.
        factory.init((KeyStore) null);
        X509TrustManager x509Manager = null;
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                x509Manager = (X509TrustManager) tm;
                break;
            }
        }
        // The constructor fails rather than leave defaultTrustManager null.
        if (x509Manager == null) {
            throw new KeyStoreException("no default X509TrustManager");
        }
        defaultTrustManager = x509Manager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    // 如果证书有效且域名已知，不执行任何命令，否则抛出异常。
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Throws CertificateException on an untrusted chain, so the name check below sees only
        // chains the default accepts.
        defaultTrustManager.checkServerTrusted(chain, authType);
        boolean found = false;
        if (chain != null && chain.length > 0) {
            for (X509Certificate subCert : chain) {
                if (subCert != null) {
                    // Throws if a certificate is expired or not yet valid; this is checked for
                    // each certificate up to and including the first match.
                    subCert.checkValidity();
                    Logs.debug(TAG, "checkValidity:true");

                    Principal principal = subCert.getSubjectDN();
                    if (principal != null) {
                        // The full subject DN string, not just a host name, is what isKnownDomain
                        // receives.
                        String dn = principal.getName();
                        Log.d(TAG, "checkServerTrusted:dn=" + dn);

                        if (ServerConfig.isKnownDomain(dn)) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }

        // found stays false for a null or empty chain or when no subject matches, which fails the
        // handshake.
        if (!found) {
            Logs.error(TAG, "checkServerTrusted:server cert invalid!!");
            throw new CertificateException("server cert invalid!");
        } else {
            Logs.debug(TAG, "checkServerTrusted:go ahead");
        }
    }

    /**
     * A shared empty array, so no acceptable issuers are advertised.
     */
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return _AcceptedIssuers;
    }

}
