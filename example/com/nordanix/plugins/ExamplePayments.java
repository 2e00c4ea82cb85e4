/*
 * Takes one TencentUnipayAPI object through the payment paths printed below, setting the SIM
 * operator before each carrier's paths and the game base for each path. Every click and smsFails
 * call acts on the dialog shown last or the SMS sent last, so they must follow the payment call
 * that produced them, in this order. The static game field is shared by sim and smsFails. click is
 * also called from ExampleIap, so it finds its dialog through ShadowDialog and needs no reference
 * from the caller.
 */
package com.nordanix.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.unipay.offline.TencentUnipayAPI;
import com.tencent.unipay.offline.TencentUnipayCallBack;
import com.tencent.unipay.offline.TencentUnipayHEMobilepayCallBack;
import com.tencent.unipay.offline.TencentUnipayMMMobilepayCallBack;
import com.tencent.unipay.offline.common.TencentUnipayAlertDialog;
import com.tencent.unipay.offline.common.TencentUnipayCommMethod;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.HashMap;
import java.util.Properties;

/**
 * The payment SDK's part of the start: one payment per path through TencentUnipayAPI, with the SIM
 * set for it, its dialogs clicked as a player would and each callback printed. The billing
 * stand-ins answer unpaid, and each SMS sent gets a failed send result.
 */
class ExamplePayments {
    private static Activity game;

    static void run(Activity activity, Properties input) throws Exception {
        game = activity;
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String offerId = input.getProperty("payment.offerId");
        String channelId = input.getProperty("payment.channelId");
        String gameName = input.getProperty("payment.gameName");
        String goodsId = input.getProperty("payment.goodsId");
        String goodsName = input.getProperty("payment.goodsName");
        String money = input.getProperty("payment.money");
        // goodsId must be an integer: "5" gives point 5, and anything else throws
        // NumberFormatException before any payment runs.
        int point = Integer.parseInt(goodsId);

        TencentUnipayAPI api = new TencentUnipayAPI(game);
        // Each cast picks one of the setCallBack overloads, so the three callback kinds are
        // registered separately. The MM callback has two methods, so it is an anonymous class and
        // not a lambda.
        api.setCallBack((TencentUnipayCallBack) (code, msg) -> System.out.println("  OnResult: " + code + " " + msg));
        api.setCallBack(new TencentUnipayMMMobilepayCallBack() {
            public void onInitFinish(String msg) {
                System.out.println("  MM onInitFinish: " + msg);
            }

            public void onBillingFinish(int code, HashMap result, String msg) {
                System.out.println("  MM onBillingFinish: " + code + " " + result + " " + msg);
            }
        });
        api.setCallBack((TencentUnipayHEMobilepayCallBack) (code, index, extra) ->
                System.out.println("  HE onResult: " + code + " " + index + " " + extra));

        System.out.println("Payment, China Mobile MM:");
        // The MM and HE paths both run with this China Mobile SIM.
        sim("46000", input.getProperty("payment.subscriberId"));
        api.setMobileGameBase(12);
        api.setTencentUnipayMobileMMParams(input.getProperty("payment.mmAppId"), input.getProperty("payment.mmAppKey"));
        api.init(1);
        api.smsMobileMMPayEntry(input.getProperty("payment.mmPayCode"), "", offerId, channelId, offerId, gameName,
                goodsId, goodsName, point, money);

        System.out.println("Payment, China Mobile HE:");
        api.setMobileGameBase(11);
        api.setTencentUnipayMobileHEParams(gameName, input.getProperty("payment.heCompany"), input.getProperty("payment.hePhone"));
        api.init(1);
        api.smsMobileHEPayEntry(0, true, true, input.getProperty("payment.heBillingIndex"), null, offerId, channelId, offerId,
                gameName, goodsId, goodsName, money);
        // Resets the mobile game base after HE, so it no longer applies on the Unicom, Telecom and
        // direct SMS paths.
        api.setMobileGameBase(0);

        System.out.println("Payment, China Unicom WO store:");
        sim("46001", input.getProperty("payment.subscriberId"));
        api.setUnicomGameBase(1);
        api.smsPayEntry(offerId, channelId, offerId, gameName, goodsId, goodsName, point, money);
        // Presses the positive button, then the neutral button, each on the dialog that is latest
        // at that moment.
        click("unipay_id_PositiveButton");
        click("unipay_id_NeutralButton");

        System.out.println("Payment, China Unicom KD:");
        api.setUnicomGameBase(2);
        api.smsPayEntry(offerId, channelId, offerId, gameName, goodsId, goodsName, point, money);
        click("unipay_id_PositiveButton");
        // The KD path has sent an SMS by now, and it gets a failed send result here.
        smsFails();

        System.out.println("Payment, China Telecom:");
        sim("46003", input.getProperty("payment.subscriberId"));
        api.setTelecomGameBase(20);
        api.smsPayEntry(offerId, channelId, offerId, gameName, goodsId, goodsName, point, money);

        System.out.println("Payment, direct SMS (no game base):");
        // The China Mobile SIM again, with the mobile game base still at 0, for the path printed
        // as direct SMS.
        sim("46000", input.getProperty("payment.subscriberId"));
        api.smsPayEntry(offerId, channelId, offerId, gameName, goodsId, goodsName, point, money);
        click("unipay_id_PositiveButton");
        smsFails();
        // The last dialog, shown after the failed SMS, is left through its negative button.
        click("unipay_id_NegativeButton");
    }

    private static void sim(String operator, String subscriberId) {
        TelephonyManager tm = game.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setSubscriberId(subscriberId);
    }

    static void click(String button) {
        // Idling first lets a dialog posted to the main looper appear. A different dialog type
        // then throws ClassCastException, and no dialog at all fails with NullPointerException at
        // getView.
        shadowOf(Looper.getMainLooper()).idle();
        TencentUnipayAlertDialog dialog = (TencentUnipayAlertDialog) ShadowDialog.getLatestDialog();
        // View ids are looked up by resource name through TencentUnipayCommMethod.getId.
        TextView message = dialog.getView().findViewById(TencentUnipayCommMethod.getId("unipay_id_DialogMessage"));
        Button view = dialog.getView().findViewById(TencentUnipayCommMethod.getId(button));
        System.out.println("  dialog \"" + message.getText() + "\": " + view.getText());
        view.performClick();
        // Idling after the click runs whatever the click posted, such as the next dialog or a
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void smsFails() throws Exception {
        // Reads the most recent SMS only; a payment path must have sent one before this is called.
        ShadowSmsManager.TextSmsParams sms = ((ShadowSmsManager) shadowOf(SmsManager.getDefault())).getLastSentTextMessageParams();
        System.out.println("  SMS to " + sms.getDestinationAddress() + ": " + sms.getText() + " (send fails)");
        // Fires the SMS's sent PendingIntent with RESULT_ERROR_GENERIC_FAILURE as its result code,
        // as the platform does after a failed send, so the SDK's send-result handling runs.
        sms.getSentIntent().send(game, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
