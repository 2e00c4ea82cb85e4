/*
 * Handles the answer to a data-report request. It acts only when a request finishes, copying that
 * request's sequence and logging the response body. Start, receive, stop and error events do
 * nothing.
 */
package com.tencent.unipay.offline.network.mode;

import com.tencent.unipay.offline.network.ITencentUnipayHttpAnsObserver;
import com.tencent.unipay.offline.network.TencentUnipayBaseHttpAns;
import com.tencent.unipay.offline.network.TencentUnipayBaseHttpReq;
import com.tencent.unipay.offline.network.TencentUnipayHttpHandle;
import com.tencent.unipay.offline.tools.TencentUnipayLog;

import java.util.HashMap;

public class TencentUnipayDataReportAns extends TencentUnipayBaseHttpAns {
    public String sequence;

    public TencentUnipayDataReportAns(TencentUnipayHttpHandle handle, ITencentUnipayHttpAnsObserver observer, HashMap ansParams, String log) {
        super(handle, observer, ansParams, log);
        // Starts as an empty string, so it is never null before a finished request overwrites it.
        this.sequence = "";
    }

    @Override
    public void onErrorAns(TencentUnipayBaseHttpReq req) {
    }

    @Override
    public void onFinishAns(byte[] bytes, TencentUnipayBaseHttpReq req) {
        // A null request skips both the copy and the log, so sequence keeps its previous value.
        if (req != null) {
            this.sequence = req.sequence;
            // new String(bytes) decodes the body with the platform default charset.
            TencentUnipayLog.i("TencentUnipay", "DataReportAns " + new String(bytes));
        }
    }

    @Override
    public void onReceiveAns(byte[] data, int length, long total, TencentUnipayBaseHttpReq req) {
    }

    @Override
    public void onStartAns(TencentUnipayBaseHttpReq req) {
    }

    @Override
    public void onStopAns(TencentUnipayBaseHttpReq req) {
    }
}
