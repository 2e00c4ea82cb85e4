package com.nordanix.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.nordanix.plugins.glucn.AGlucnTools.AGTIap;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.GlucnIapManager;

import java.util.Properties;

/**
 * In-app purchase from Unity: AGTIap.Init with the Tencent SDK, then one BuyProduct per SIM (China
 * Mobile, Unicom, Telecom, none), the payment dialogs clicked as a player would, and SdkExitGame.
 * The billing stand-ins answer unpaid.
 */
class ExampleIap {
    private static Activity game;

    static void run(Activity activity, Properties input) throws Exception {
        game = activity;
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String subscriberId = input.getProperty("iap.subscriberId");

        System.out.println("In-app purchase, China Mobile SIM:");
        sim(TelephonyManager.SIM_STATE_READY, "46000", subscriberId);
        System.out.println("  AGTIap.Init: " + AGTIap.Init("specified", "Tencent", ""));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  GetRuntimeIapSdk: " + AGTIap.GetRuntimeIapSdk() + ", exit supported: "
                + AGTIap.SdkIsExitSupported() + ", sound: " + AGTIap.SdkIsSoundEnabled());
        buy(input);

        System.out.println("In-app purchase, China Unicom SIM:");
        sim(TelephonyManager.SIM_STATE_READY, "46001", subscriberId);
        buy(input);
        ExamplePayments.click("unipay_id_PositiveButton");
        ExamplePayments.click("unipay_id_NeutralButton");

        System.out.println("In-app purchase, China Telecom SIM:");
        sim(TelephonyManager.SIM_STATE_READY, "46003", subscriberId);
        buy(input);

        System.out.println("In-app purchase, no SIM:");
        sim(TelephonyManager.SIM_STATE_ABSENT, "", "");
        buy(input);

        AGTIap.SdkExitGame();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * GlucnIap_TENCENT reads the SIM's operator into a static field at Init, which a game runs once:
     * once AGTIap is inited, a new instance's Init reads the new SIM's (and readies MM or HE for it).
     */
    private static void sim(int state, String operator, String subscriberId) {
        TelephonyManager tm = game.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(state);
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setSubscriberId(subscriberId);
        if (AGTIap.GetRuntimeIapSdk() != null) {
            GlucnIapManager.CreateInstance(AGTIap.GetRuntimeIapSdk()).Init(game);
        }
    }

    /** BuyProduct posts the payment from a thread of its own. */
    private static void buy(Properties input) throws InterruptedException {
        System.out.println("  BuyProduct " + input.getProperty("iap.productId"));
        AGTIap.BuyProduct(input.getProperty("iap.productId"), input.getProperty("iap.productName"),
                input.getProperty("iap.payload"));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
