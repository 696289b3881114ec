/*
 * Accepts every HTTPS hostname by returning true for any host and session.
 */
package app.net.trust;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * desc   : 用于HTTPS协议时，忽略host验证
 */
public class TrustAllHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
