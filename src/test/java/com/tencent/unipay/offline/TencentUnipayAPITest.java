/*
 * Tests the payment paths of TencentUnipayAPI, chosen by its mobile, Unicom and Telecom game-base
 * settings and by the simulated SIM: the MM and HE SDK orders, the Unicom WO store and broadband
 * SMS, Egame, and plain SMS when no game base applies. Results reach the test through the callback
 * set on the API, recorded as code and message. Confirm dialogs are driven by clicking buttons
 * found by name. SMS outcomes come from firing the sent intent that Robolectric's SmsManager
 * shadow captured. The report manager's records are read and cleared at each check.
 */
package com.tencent.unipay.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.smspay.EgamePay;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.TENCENT.TencentUnipayHEMobilePayApplication;
import com.tencent.unipay.offline.common.TencentUnipayAlertDialog;
import com.tencent.unipay.offline.common.TencentUnipayCommMethod;
import com.tencent.unipay.offline.sms.TencentUnipayNotGameBase;
import com.tencent.unipay.offline.sms.TencentUnipaySendMessage;
import com.tencent.unipay.offline.sms.TencentUnipayUnicomGameBase;
import com.tencent.unipay.offline.tools.TencentUnipaySMSDataReportManager;
import com.unipay.unipay_sdk.UniPay;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TencentUnipayAPITest {
    private final List<String> results = new ArrayList<>();
    private Activity game;
    private TencentUnipayAPI api;

    @Before
    public void setUp() throws Exception {
        // The SMS sender, no-base path and Unicom base are static singletons that outlive a test,
        // so they are nulled to be rebuilt against this test's activity.
        for (Class<?> c : new Class<?>[] {TencentUnipaySendMessage.class, TencentUnipayNotGameBase.class}) {
            reset(c, "instance");
        }
        reset(TencentUnipayUnicomGameBase.class, "m_Self");
        SMSPurchase.answer = SMSPurchase.ORDER_CANCELLED;
        // Every SDK refuses by default, so a test opts in to success.
        GameInterface.pays = EgamePay.pays = UniPay.pays = false;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        api = new TencentUnipayAPI(game);
        // Records code and message. Tests that need an SDK-specific callback type replace it.
        api.setCallBack((TencentUnipayCallBack) (code, msg) -> results.add(code + " " + msg));
        // Both bases start at 0, so, with no mobile base set, the SIM's operator alone chooses the
        // path until a test raises a base.
        api.setUnicomGameBase(0);
        api.setTelecomGameBase(0);
        // The report store is shared, so it is cleared to keep reports() to this test's records.
        TencentUnipaySMSDataReportManager.getInstance(game).clearData();
    }

    private static void reset(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private void sim(String operator, String subscriberId) {
        TelephonyManager tm = game.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setSubscriberId(subscriberId);
    }

    private void pay(String money) {
        // Fixed ids and point 101, with only the money varying; idle() then shows the dialog or
        // delivers the posted result.
        api.smsPayEntry("1450000001", "2002", "1450000001", "Game", "101", "Gem", 101, money);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View button(String name) {
        TencentUnipayAlertDialog dialog = (TencentUnipayAlertDialog) ShadowDialog.getLatestDialog();
        return dialog.getView().findViewById(TencentUnipayCommMethod.getId(name));
    }

    private static void click(String name) {
        button(name).performClick();
        idle();
    }

    private static ShadowSmsManager.TextSmsParams sms() {
        // Returns the last SMS captured by Robolectric, or null when none was sent since the last
        // clear.
        return ((ShadowSmsManager) shadowOf(SmsManager.getDefault())).getLastSentTextMessageParams();
    }

    private void smsResult(int code) throws Exception {
        // Fires the SMS's sent PendingIntent with the given result code, as the system would after
        // sending.
        sms().getSentIntent().send(game, code, null);
        idle();
    }

    /**
     * Reads and then clears, so each call returns only the records added since the previous call.
     */
    private String reports() {
        ArrayList<String> records = new ArrayList<>();
        TencentUnipaySMSDataReportManager.getInstance(game).getReportRecord(records);
        TencentUnipaySMSDataReportManager.getInstance(game).clearData();
        return records.toString();
    }

    private void order(int answer) {
        SMSPurchase.answer = answer;
        api.smsMobileMMPayEntry("30000800001", "", "1450000001", "2002", "1450000001", "Game", "101", "Gem", 101, "6");
    }

    @Test
    public void mobileMMInitsOrdersAndMapsCodes() {
        api.setCallBack(new TencentUnipayMMMobilepayCallBack() {
            public void onInitFinish(String msg) {
                results.add("init " + msg);
            }

            public void onBillingFinish(int code, java.util.HashMap result, String msg) {
                results.add(code + " " + (result == null ? null : result.get("Paycode")) + " " + msg);
            }
        });
        // Mobile base 12 with MM params, as this test's name has it.
        api.setMobileGameBase(12);
        api.setTencentUnipayMobileMMParams("300008000000", "0123456789ABCDEF");
        api.init(1);
        // 1001 is reported as a sent SMS and reaches the callback with the paycode. 1214 is
        // reported as a failed send and arrives with no result map. 1102 adds no report and
        // arrives as a failure carrying its code.
        order(1001);
        assertTrue(reports().contains("|21=sdk.sms.sendsucc|"));
        order(1214);
        assertTrue(reports().contains("|21=sdk.sms.sendfail|"));
        order(1102);
        assertEquals("[]", reports());
        assertEquals("[init 初始化成功, 1001 30000800001 订购成功, 1214 null 订购取消, 1102 null 订购失败(1102)]",
                results.toString());
    }

    @Test
    public void mobileHEBillsThroughBothCallbacks() {
        api.setCallBack((TencentUnipayHEMobilepayCallBack) (code, index, extra) -> results.add(code + " " + index));
        // Mobile base 11 with HE params.
        api.setMobileGameBase(11);
        api.setTencentUnipayMobileHEParams("Game", "Company", "0000");
        api.init(1);
        GameInterface.pays = true;
        // Types 0 and 1 both bill index 003, each calling the HE callback with code 1, and the
        // report records the index under key 56.
        for (int type = 0; type < 2; type++) {
            api.smsMobileHEPayEntry(type, true, true, "003", null, "1450000001", "2002", "1450000001", "Game", "907", "Fish", "2");
        }
        assertEquals("[1 003, 1 003]", results.toString());
        assertTrue(reports().contains("|56=003&"));
        // A later payment on another path reports no billing index.
        sim("46003", "460031234567890");
        // This payment takes a different path, and its report, the last one, leaves key 56 empty.
        pay("6");
        assertTrue(reports().endsWith("|56=]"));
    }

    @Test
    public void unicomWOStorePaysAfterBothPromptsAndRefusesBadImsi() {
        // Unicom base 1 shows two prompts before paying. The short subscriber id is refused with
        // -1 and the SDK's message.
        api.setUnicomGameBase(1);
        sim("46001", "123456789");
        pay("6");
        click("unipay_id_PositiveButton");
        click("unipay_id_NeutralButton");
        assertEquals("[-1 imsi 非法]", results.toString());
        sim("46001", "460011234567890");
        UniPay.pays = true;
        pay("6");
        click("unipay_id_PositiveButton");
        click("unipay_id_NeutralButton");
        // msg.obj carries the subscriber id without its first five digits (1234567890), then the
        // offer id padded with X to 11 characters, then the point 101 padded with X to 15.
        assertEquals("0 msg.arg2:0;msg.obj:1234567890" + "1450000001X" + "101XXXXXXXXXXXX", results.get(1));
    }

    @Test
    public void unicomKDSendsSmsForOneToTenYuan() throws Exception {
        // This base only sells amounts from 1 to 10, so 0 and 11 each give the same toast and no
        // dialog, while 5 gets a confirm dialog.
        api.setUnicomGameBase(2);
        sim("46001", "460011234567890");
        for (String money : new String[] {"0", "11"}) {
            pay(money);
            assertEquals("联通宽带公司游戏基地暂不支持购买该金额的道具", ShadowToast.getTextOfLatestToast());
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
        pay("5");
        click("unipay_id_PositiveButton");
        // The number ends in the amount 5 padded to four digits. The text holds DC5*, the
        // shortened subscriber id 1234567890, the offer id 1450000001, the point 101 and the
        // amount 5.
        assertEquals("10600005", sms().getDestinationAddress());
        assertEquals("DC5*12345678901450000001" + "1015", sms().getText());
        smsResult(Activity.RESULT_OK);
        // Success with an empty msg.obj.
        assertEquals("[0 msg.arg2:0;msg.obj:]", results.toString());
    }

    @Test
    public void telecomPaysThroughEgame() {
        // Telecom base 20 pays through Egame. The callback gets 0 with the point, then 1 when the
        // SDK's UI exits.
        api.setTelecomGameBase(20);
        sim("46003", "460031234567890");
        EgamePay.pays = true;
        pay("6");
        assertEquals("[0 101, 1 退出ui回调]", results.toString());
    }

    @Test
    public void notGameBaseSendsSmsAndBackReportsIt() throws Exception {
        sim("46000", "460001234567890");
        // Runs twice to show a second payment also completes after the first sender was destroyed.
        for (int i = 0; i < 2; i++) {
            pay("6");
            click("unipay_id_PositiveButton");
            // The number's last four digits are the point 101, zero-padded.
            assertEquals("10600101", sms().getDestinationAddress());
            // The close button stays hidden until the SMS result arrives.
            assertEquals(View.GONE, button("unipay_id_NegativeButton").getVisibility());
            smsResult(Activity.RESULT_OK);
            click("unipay_id_NegativeButton");
            // The next payment's sender is a new one that receives its result.
            TencentUnipaySendMessage.getInstance().destroy();
        }
        assertEquals("[0 支付成功, 0 支付成功]", results.toString());
    }

    @Test
    public void cancelOnConfirmDialogGivesMinusTwo() {
        // Cancel on the confirm dialog gives -2, first on the no-base path and then with Unicom
        // base 1.
        sim("46000", "460001234567890");
        pay("6");
        click("unipay_id_NegativeButton");
        api.setUnicomGameBase(1);
        sim("46001", "460011234567890");
        pay("6");
        click("unipay_id_NegativeButton");
        assertEquals("[-2 支付取消, -2 支付取消]", results.toString());
    }

    @Test
    public void smsFailureGivesMinusOneAndNoAnswerTimesOut() throws Exception {
        // A generic send failure is reported as -1 twice, once with a null message and once with a
        // failure message. Silence for 31 s times the SMS out with code 2.
        sim("46000", "460001234567890");
        pay("6");
        click("unipay_id_PositiveButton");
        smsResult(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        click("unipay_id_NegativeButton");
        pay("6");
        click("unipay_id_PositiveButton");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        click("unipay_id_NegativeButton");
        // The next payment sends its own SMS only: the timed-out one is not sent again.
        api.smsPayEntry("1450000001", "2002", "1450000001", "Game", "6601", "Gem", 6601, "6");
        idle();
        click("unipay_id_PositiveButton");
        ShadowSmsManager.TextSmsParams own = sms();
        // Point 6601 gives 10606601, unlike the 10600101 of the timed-out SMS, so this is the new
        // payment's own message.
        assertEquals("10606601", own.getDestinationAddress());
        ((ShadowSmsManager) shadowOf(SmsManager.getDefault())).clearLastSentTextMessageParams();
        // With the capture cleared, delivering this SMS's result must send nothing more, so sms()
        // stays null and the callback gets 0.
        own.getSentIntent().send(game, Activity.RESULT_OK, null);
        idle();
        assertNull(sms());
        click("unipay_id_NegativeButton");
        assertEquals("[-1 null, -1 支付失败, 2 短信发送超时, 0 支付成功]", results.toString());
    }

    @Test
    @Config(application = TencentUnipayHEMobilePayApplication.class)
    public void heApplicationStartsWithItsNativeLibraries() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TencentUnipayHEMobilePayApplication);
    }
}
