package com.tencent.unipay.offline.network;

import java.util.HashMap;

/**
 * Holds the answers of the requests running now, by keyword.
 */
public class TencentUnipayNetworkManager {
    private static TencentUnipayNetworkManager instance = null;

    public HashMap httpReqMap = new HashMap();

    private TencentUnipayNetworkManager() {
    }

    public static TencentUnipayNetworkManager getInstance() {
        if (instance == null) {
            instance = new TencentUnipayNetworkManager();
        }
        return instance;
    }
}
