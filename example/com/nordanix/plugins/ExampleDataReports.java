package com.nordanix.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nordanix.stubs.PaymentReportServer;
import com.tencent.unipay.offline.network.TencentUnipayNetworkManager;
import com.tencent.unipay.offline.tools.TencentUnipaySMSDataReportManager;

import java.util.Properties;

/**
 * The payment data reports' part of the start. The payments before it reported their events while
 * no report server answered, so their records wait; here the stand-in report server starts, the
 * setting points the requests at it, and the records that wait are sent and printed as it takes them.
 */
class ExampleDataReports {
    static void run(Activity game, Properties input) throws Exception {
        PaymentReportServer server = new PaymentReportServer();
        System.out.println("Payment data reports: report server on 127.0.0.1:" + server.port());
        waitForRequests();
        System.setProperty("unipay.server", "127.0.0.1:" + server.port());
        TencentUnipaySMSDataReportManager.getInstance(game).report();
        waitForRequests();
        System.out.println("  the report server took " + server.records.size() + " records");
        System.setProperty("unipay.server", "127.0.0.1:1");
        server.stop();
    }

    private static void waitForRequests() throws InterruptedException {
        for (int i = 0; i < 500 && !TencentUnipayNetworkManager.getInstance().httpReqMap.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
