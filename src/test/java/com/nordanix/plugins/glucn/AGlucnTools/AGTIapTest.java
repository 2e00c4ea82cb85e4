/*
 * Tests AGTIap, the static entry point Unity calls for in-app payments, against carrier SDK
 * classes whose outcome the test sets through static fields such as SMSPurchase.answer and the
 * pays flags. The simulated SIM's operator and subscriber id choose which path the Tencent SDK
 * takes. Every result returns to Unity as a message, which sent() lists without the AGlucnTools
 * object name. Init's flag, the manager's listeners and the Unicom base singleton are static, so
 * setUp clears them and sets every SDK to refuse before each test.
 */
package com.nordanix.plugins.glucn.AGlucnTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.smspay.EgamePay;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.GlucnIapBase;
import com.nordanix.plugins.glucn.AGlucnTools.IAP.GlucnIapManager;
import com.tencent.unipay.offline.common.TencentUnipayAlertDialog;
import com.tencent.unipay.offline.common.TencentUnipayCommMethod;
import com.tencent.unipay.offline.common.TencentUnipayDataInterface;
import com.tencent.unipay.offline.sms.TencentUnipayUnicomGameBase;
import com.unipay.unipay_sdk.UniPay;
import com.unity3d.player.UnityPlayer;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGTIapTest {
    /**
     * Segments are split by ';' and fields by '##'. Only the third segment holds GEM, and its
     * fields 3 and 4 (from 0), 101 and 6, are what the telecom test finds as point and money.
     */
    private static final String PAYLOAD = "30000800000101##2002##101##Gem##6##101;2002##101##Gem##6;2002##GEM##Gem##101##6";
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        UnityPlayer.messages.clear();
        // Lets the SDK read the simulated SIM's operator and subscriber id.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        reset();
        ((List<?>) field(GlucnIapManager.class, "iapListeners").get(null)).clear();
        field(TencentUnipayUnicomGameBase.class, "m_Self").set(null, null);
        // Every SDK starts out refusing: MM answers ORDER_CANCELLED and the other three do not
        // pay, so a test must opt in to success.
        SMSPurchase.answer = SMSPurchase.ORDER_CANCELLED;
        GameInterface.pays = EgamePay.pays = UniPay.pays = false;
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void reset() throws Exception {
        field(AGTIap.class, "initCalled").set(null, false);
    }

    private void sim(String operator, String subscriberId) {
        TelephonyManager tm = game.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setSubscriberId(subscriberId);
    }

    private static void init() {
        // Init reports OnIapInitialized through the main looper, so the message appears only after
        // idle().
        assertTrue(AGTIap.Init("specified", "Tencent", ""));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payment is posted from a thread of its own. */
    private static void buy(String id) throws Exception {
        AGTIap.BuyProduct(id, "Gem", PAYLOAD);
        idle();
        // Waits up to 200 times 5 ms, about 1 s, for the payment thread to post something, then
        // runs it. If nothing is posted in time the loop just ends, and the message check fails
        // instead.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5);
        }
        idle();
    }

    private static void click(String name) {
        TencentUnipayAlertDialog dialog = (TencentUnipayAlertDialog) ShadowDialog.getLatestDialog();
        // The SDK's dialog button ids are resolved by name at runtime, then looked up in the
        // latest dialog's view.
        dialog.getView().findViewById(TencentUnipayCommMethod.getId(name)).performClick();
        idle();
    }

    private static String sent() {
        // Drops the game object name so each entry reads as method and argument, e.g.
        // "OnBuyComplete 0;p1".
        return UnityPlayer.messages.toString().replace("AGlucnTools ", "");
    }

    @Test
    public void initBuysThroughMobileMMAndConfirmsExit() throws Exception {
        // With operator 46000 and an ORDER_OK answer, p1 completes with 0. Exit confirmation
        // arrives with a null argument, and viewing more games sends nothing.
        sim("46000", "460001234567890");
        init();
        SMSPurchase.answer = SMSPurchase.ORDER_OK;
        buy("p1");
        AGTIap.SdkViewMoreGame();
        AGTIap.SdkExitGame();
        idle();
        assertEquals("Tencent", AGTIap.GetRuntimeIapSdk());
        assertTrue(AGTIap.SdkIsExitSupported() && AGTIap.SdkIsSoundEnabled());
        assertEquals("[OnIapInitialized Tencent, OnBuyComplete 0;p1, OnSdkExitConfirmed null]", sent());
    }

    @Test
    public void unicomPaysAfterBothPromptsAndFailsForBadImsi() throws Exception {
        // The SDK refuses 123456789 as a subscriber id, so p1 ends with -2 after both prompts. The
        // loop then sets a full id and a paying UniPay, so p2 gets 0.
        sim("46001", "123456789");
        init();
        for (String id : new String[] {"p1", "p2"}) {
            buy(id);
            click("unipay_id_PositiveButton");
            click("unipay_id_NeutralButton");
            sim("46001", "460011234567890");
            UniPay.pays = true;
        }
        assertEquals("[OnIapInitialized Tencent, OnBuyComplete -2;p1, OnBuyComplete 0;p2]", sent());
    }

    @Test
    public void telecomCancelsThenPaysPointAndMoneyFromFieldsThreeAndFour() throws Exception {
        sim("46003", "460031234567890");
        init();
        // EgamePay refuses at first, so p1 gives -1; once it pays, p2 gives 0 and leaves its order
        // in the data singleton.
        buy("p1");
        EgamePay.pays = true;
        buy("p2");
        TencentUnipayDataInterface order = TencentUnipayDataInterface.singleton();
        assertEquals("1450000001 GEM 101 6", order.getOfferId() + " " + order.getGoodsId() + " " + order.getPoint() + " " + order.getMoney());
        assertEquals("[OnIapInitialized Tencent, OnBuyComplete -1;p1, OnBuyComplete 0;p2]", sent());
    }

    @Test
    public void noSimPaysThroughMobileHE() throws Exception {
        // With no SIM set, the payment goes through GameInterface.
        init();
        GameInterface.pays = true;
        buy("p1");
        assertEquals("[OnIapInitialized Tencent, OnBuyComplete 0;p1]", sent());
    }

    @Test
    public void autodetectNeedsAnOperatorSimAndStrategyAndSdkMustBeKnown() throws Exception {
        // autodetect with no operator SIM throws, and so does the unknown strategy cheapest. An
        // unknown SDK name returns false. initCalled is reset after each attempt so none is
        // skipped.
        assertThrows(RuntimeException.class, () -> AGTIap.Init("autodetect", "", ""));
        reset();
        assertThrows(RuntimeException.class, () -> AGTIap.Init("cheapest", "Tencent", ""));
        reset();
        assertFalse(AGTIap.Init("specified", "Other", ""));
        reset();
        // A failed Init leaves the next one to do the work.
        assertFalse(AGTIap.Init(null, "Tencent", ""));
        sim("46001", "460011234567890");
        // Once a SIM is present, autodetect picks Tencent. The single message shows that none of
        // the failed calls reported anything.
        assertTrue(AGTIap.Init("autodetect", "", ""));
        idle();
        assertEquals("[OnIapInitialized Tencent]", sent());
    }

    @Test
    public void shortPayloadFailsAndNullIdPacksEmpty() {
        init();
        // "a;b" has too few segments, so the purchase fails with -2. The null id is sent as an
        // empty string after the ';'.
        AGTIap.BuyProduct(null, "Gem", "a;b");
        idle();
        assertEquals("[OnIapInitialized Tencent, OnBuyComplete -2;]", sent());
    }

    @Test
    public void extraDataReachesTheSdkAndInitializesUnlessAPairIsMalformed() throws Exception {
        init();
        // The first string leaves k2 without a value and sends nothing. The second has whole
        // pairs, reaches the SDK's extras and re-initialises it, which gives the second
        // OnIapInitialized.
        AGTIap.SetExtraIapData("k1;v1;k2");
        idle();
        AGTIap.SetExtraIapData("k1;v1;k2;v2");
        idle();
        // Reads the private static SDK instance to see the extras it was handed.
        assertEquals("v2", ((GlucnIapBase) field(AGTIap.class, "iap").get(null)).GetExtra().getString("k2"));
        assertEquals("[OnIapInitialized Tencent, OnIapInitialized Tencent]", sent());
    }
}
