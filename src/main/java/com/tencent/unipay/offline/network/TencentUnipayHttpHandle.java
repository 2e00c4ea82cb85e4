/*
 * Lazily creates one Handler bound to the main looper, so everything posted to it, such as each
 * http answer's hooks, runs on the main thread.
 */
package com.tencent.unipay.offline.network;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-looper handler on which every http answer runs.
 */
public class TencentUnipayHttpHandle extends Handler {
    private static TencentUnipayHttpHandle instance = null;

    private TencentUnipayHttpHandle() {
        super(Looper.getMainLooper());
    }

    public static TencentUnipayHttpHandle getInstance() {
        if (instance == null) {
            instance = new TencentUnipayHttpHandle();
        }
        return instance;
    }
}
