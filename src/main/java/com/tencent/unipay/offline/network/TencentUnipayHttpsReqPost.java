/*
 * Swaps in an HTTPS connection whose TLS context uses SystemCertManager, which defers to the
 * platform's default trust manager, and whose host check uses SystemHostnameVerifier; the POST
 * body and reading stay in the parent's send.
 */
package com.tencent.unipay.offline.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The HTTPS form of TencentUnipayHttpReqPost.
 */
public class TencentUnipayHttpsReqPost extends TencentUnipayHttpReqPost {
    @Override
    protected HttpURLConnection openConnection(String address) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + address).openConnection();
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new SystemCertManager(this) }, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // Wrapped so that the base request treats a TLS setup failure like a failed send.
            throw new IOException(e);
        }
        connection.setHostnameVerifier(new SystemHostnameVerifier(this));
        return connection;
    }
}
