// Stand-in for the payment SDK's bridge to its native library (not to be had here), which gives
// the SMS service number for a fare point. This one makes a test number from the point.
package com.tencent.unipay.offline.tools;

public class TencentUnipayJniClient {
    public static String getPhoneNum(int farePoint) {
        return String.format("106%05d", farePoint);
    }
}
