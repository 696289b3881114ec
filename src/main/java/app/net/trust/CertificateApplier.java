/*
 * Builds a trust store from the X.509 certificates read from the given streams and installs it on
 * the OkHttp builder passed in. Clients built from that builder afterwards then check servers
 * against those certificates instead of the platform's default set. apply must run before the
 * builder builds a client, or that client keeps the old trust. Checked security and I/O failures
 * come back as IllegalStateException with the cause attached.
 */
package app.net.trust;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 让 OkHttpClient 信任传入的 X.509 证书
 */
public class CertificateApplier {
    private final OkHttpClient.Builder builder;

    public CertificateApplier(OkHttpClient.Builder builder) {
        this.builder = builder;
    }

    public void apply(List<InputStream> streams) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty in-memory store, and entries can only be
            // set after a load.
            keyStore.load(null, null);
            int index = 0;
            for (InputStream stream : streams) {
                try {
                    Certificate certificate = factory.generateCertificate(stream);
                    // Aliases are just positions such as "0" and "1", so two certificates in one
                    // call never share an alias.
                    keyStore.setCertificateEntry(Integer.toString(index++), certificate);
                } finally {
                    stream.close();
                }
            }
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("certificate apply failed", e);
        }
    }
}
