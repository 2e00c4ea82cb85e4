/*
 * Carries one request's outcome from the request's worker thread to the handle's thread. start
 * files the answer in the shared ansParams map under its keyword, and each lifecycle call posts a
 * Runnable instead of running inline. Each of the three ending calls unfiles the answer first,
 * then runs the subclass hook, then tells the observer.
 */
package com.tencent.unipay.offline.network;

import java.util.HashMap;

/**
 * The answer of one request. It is filed in ansParams under its keyword while the request runs;
 * each answer runs on the handle's thread, first the on*Ans of the subclass, then the observer.
 */
public abstract class TencentUnipayBaseHttpAns {
    private TencentUnipayHttpHandle handle;
    private ITencentUnipayHttpAnsObserver observer;
    /**
     * Shared with other answers and keyed by keyword, so a later answer with the same keyword
     * overwrites this one's entry.
     */
    private HashMap ansParams;
    private String keyword;

    public TencentUnipayBaseHttpAns(TencentUnipayHttpHandle handle, ITencentUnipayHttpAnsObserver observer, HashMap ansParams, String keyword) {
        this.handle = handle;
        this.observer = observer;
        this.ansParams = ansParams;
        this.keyword = keyword;
    }

    public abstract void onStartAns(TencentUnipayBaseHttpReq req);

    public abstract void onReceiveAns(byte[] data, int length, long total, TencentUnipayBaseHttpReq req);

    public abstract void onFinishAns(byte[] bytes, TencentUnipayBaseHttpReq req);

    public abstract void onErrorAns(TencentUnipayBaseHttpReq req);

    public abstract void onStopAns(TencentUnipayBaseHttpReq req);

    void start(final TencentUnipayBaseHttpReq req) {
        // The put runs at once on the calling thread, while onStartAns runs later on the handle's
        // thread.
        ansParams.put(keyword, this);
        handle.post(new Runnable() {
            public void run() {
                onStartAns(req);
            }
        });
    }

    void receive(final byte[] data, final int length, final long total, final TencentUnipayBaseHttpReq req) {
        handle.post(new Runnable() {
            public void run() {
                // The array is handed on as given; TencentUnipayHttpReqPost passes a fresh copy
                // per chunk because its read buffer is reused.
                onReceiveAns(data, length, total, req);
            }
        });
    }

    /**
     * Removed only if a later request with the same keyword has not replaced it.
     */
    private void unfile() {
        if (ansParams.get(keyword) == this) {
            ansParams.remove(keyword);
        }
    }

    void finish(final byte[] bytes, final TencentUnipayBaseHttpReq req) {
        handle.post(new Runnable() {
            public void run() {
                // Unfiling first means onFinishAns and the observer already see ansParams without
                // this answer.
                unfile();
                onFinishAns(bytes, req);
                observer.onFinish(TencentUnipayBaseHttpAns.this);
            }
        });
    }

    void error(final TencentUnipayBaseHttpReq req) {
        handle.post(new Runnable() {
            public void run() {
                unfile();
                onErrorAns(req);
                observer.onError(TencentUnipayBaseHttpAns.this);
            }
        });
    }

    void stop(final TencentUnipayBaseHttpReq req) {
        handle.post(new Runnable() {
            public void run() {
                unfile();
                onStopAns(req);
                observer.onStop(TencentUnipayBaseHttpAns.this);
            }
        });
    }
}
