/*
 * Verifies a hostname against an SSL session by delegating to HttpsURLConnection's default
 * verifier, read fresh on each call. The constructor argument is unused.
 */
package com.tencent.unipay.offline.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class SystemHostnameVerifier implements HostnameVerifier {

    SystemHostnameVerifier(TencentUnipayHttpsReqPost tencentUnipayHttpsReqPost) {
        super();
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
