/*
 * Builds a POST request aimed at the current offer's log_data path and sends it with a body string
 * supplied by the caller.
 */
package com.tencent.unipay.offline.network.mode;

import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.network.TencentUnipayHttpReqPost;
import com.tencent.unipay.offline.tools.TencentUnipayLog;

public class TencentUnipayDataReportReq extends TencentUnipayHttpReqPost {
    public TencentUnipayDataReportReq() {
        String offerId = TencentUnipayDataInterface.singleton().getOfferId();
        TencentUnipayLog.i("TencentUnipay", "offerid = " + offerId);
        // The offer id is read once, here, so later changes to it do not affect this request.
        setUrl(String.format("/v1/r/%s/log_data", offerId), String.format("/v1/r/%s/log_data", offerId) , String.format("/v1/800/%s/log_data", offerId));
    }

    public void startService(String sequence, String url) {
        this.sequence = sequence;
        // An empty url sends nothing, but the sequence is still stored. A null url throws
        // NullPointerException.
        if (!url.equals("")) {
            this.reqParam.clear();
            this.urlParams = url;
            startRequest();
        }
    }
}
