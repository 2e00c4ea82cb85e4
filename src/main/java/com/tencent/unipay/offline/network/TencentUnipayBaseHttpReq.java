package com.tencent.unipay.offline.network;

import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.tools.TencentUnipayIPManager;
import com.tencent.unipay.offline.tools.TencentUnipayLog;

import java.io.IOException;
import java.util.HashMap;

/**
 * A request sent on its own thread to the address TencentUnipayIPManager picks, on the path for
 * the SDK's env; its answer tells how it went.
 */
public abstract class TencentUnipayBaseHttpReq {
    public String sequence = "";
    public HashMap reqParam = new HashMap();
    public String urlParams = "";

    protected TencentUnipayBaseHttpAns httpAns;
    private String[] urls = { "", "", "" };

    /**
     * The paths for env 0, env 1 and any other env, as TencentUnipayIPManager picks addresses.
     */
    public void setUrl(String url0, String url1, String url2) {
        urls = new String[] { url0, url1, url2 };
    }

    public void setHttpAns(TencentUnipayBaseHttpAns httpAns) {
        this.httpAns = httpAns;
    }

    /**
     * The system property unipay.server ("host:port") sends to that server instead of the address
     * picked, which is still told how the request did. Without a TencentUnipayIPManager there is
     * no address and the request stops.
     */
    public void startRequest() {
        httpAns.start(this);
        final TencentUnipayIPManager ipManager = TencentUnipayIPManager.getInstance();
        if (ipManager == null) {
            httpAns.stop(this);
            return;
        }
        final String ip;
        // Requests answer on their own threads, so the manager's table is used by one at a time.
        synchronized (ipManager) {
            ip = ipManager.getCanUseIP("");
        }
        int env = TencentUnipayDataInterface.singleton().getEnv();
        final String address = System.getProperty("unipay.server", ip) + urls[env == 0 ? 0 : env == 1 ? 1 : 2];
        new Thread(new Runnable() {
            public void run() {
                byte[] body = null;
                try {
                    body = send(address);
                } catch (IOException e) {
                    TencentUnipayLog.w("TencentUnipay", "request to " + address + " failed: " + e);
                }
                synchronized (ipManager) {
                    ipManager.setIpState(ip, body != null);
                }
                if (body != null) {
                    httpAns.finish(body, TencentUnipayBaseHttpReq.this);
                } else {
                    httpAns.error(TencentUnipayBaseHttpReq.this);
                }
            }
        }).start();
    }

    /**
     * Sends the request to address (host and path) and returns the answer's body.
     */
    protected abstract byte[] send(String address) throws IOException;
}
