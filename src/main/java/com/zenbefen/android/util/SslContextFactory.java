package com.zenbefen.android.util;

import android.content.res.Resources;

import com.zenbefen.android.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the TLS context for the server socket. The server is trusted through the X.509
 * certificate shipped as res/raw/server_cert (PEM), not through the system's certificate store.
 */
public final class SslContextFactory {

    public final SSLContext sslContext;
    /**
     * The trust the context was built with, for clients (OkHttp) that take it separately.
     */
    public final X509TrustManager trustManager;

    private SslContextFactory(SSLContext sslContext, X509TrustManager trustManager) {
        this.sslContext = sslContext;
        this.trustManager = trustManager;
    }

    /**
     * @param host the server host; one certificate serves every host, so it does not change the result
     */
    public static SslContextFactory create(Resources resources, String host) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        try (InputStream in = resources.openRawResource(R.raw.server_cert)) {
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            keyStore.setCertificateEntry("server", certificate);
        }

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);

        X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trustManager}, null);
        return new SslContextFactory(context, trustManager);
    }
}
