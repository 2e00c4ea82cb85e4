/*
 * Tests the gift-code flow. AGTGifting.Init stores a server URL and an optional proxy list.
 * GiftRequest starts GiftingActivity from the current Unity activity with server, device id and
 * proxy extras. That screen submits the typed code to the server and delivers each gift to Unity
 * as an OnDeliverGift message. A local GiftingServer holds code C1 with gifts gold and gem.
 * AGTGifting and GiftManager keep static state, so setUp resets it by reflection. Server replies
 * arrive off the main thread, so helpers poll and run the main looper to catch toasts in order.
 */
package com.nordanix.plugins.glucn.AGlucnTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nordanix.plugins.glucn.AGlucnTools.Gifting.GiftManager;
import com.nordanix.plugins.glucn.AGlucnTools.Gifting.GiftingActivity;
import com.nordanix.stubs.gifting.GiftingServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AGTGiftingTest {
    /**
     * Toast texts compared verbatim with what the screen shows.
     */
    static final String OK = "兑换码有效", DONE = "兑换成功", FAIL = "兑换失败";
    final List<String> toasts = new ArrayList<>();
    Activity game;
    GiftingServer server;

    /**
     * Opens a private field for reflective reads and writes; getDeclaredField sees only fields
     * declared on c itself.
     */
    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        UnityPlayer.messages.clear();
        // These statics survive between tests in one JVM. Left set, initCalled would make this
        // test's Init a skipped repeat.
        for (String name : new String[] {"initCalled", "useProxy"}) {
            field(AGTGifting.class, name).set(null, false);
        }
        // The proxy address and port are cleared as well, and GiftManager's listener list is
        // emptied, so no earlier test's screen still receives gifts.
        field(AGTGifting.class, "proxyAddress").set(null, null);
        field(AGTGifting.class, "proxyPort").set(null, 0);
        ((List<?>) field(GiftManager.class, "giftListeners").get(null)).clear();
        server = new GiftingServer();
        server.addCode("C1", "gold", "gem");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs main-looper tasks one at a time and, after each, records the latest toast if the shown
     * count has grown. Only the latest toast text is readable, so checking per task keeps toasts
     * from successive tasks in order; two toasts from a single task would record just the second.
     */
    void drain() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            if (ShadowToast.shownToastCount() > toasts.size()) {
                toasts.add(ShadowToast.getTextOfLatestToast());
            }
            if (looper.isIdle()) {
                return;
            }
            looper.runOneTask();
        }
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 s, draining the looper between sleeps, and then
     * asserts so a timeout fails the test.
     */
    void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            drain();
        }
        assertTrue(done.getAsBoolean());
    }

    Intent request() {
        AGTGifting.GiftRequest();
        // GiftRequest starts the screen from game, so the shadow's next started intent is exactly
        // what it sent.
        return shadowOf(game).getNextStartedActivity();
    }

    Activity redeem(Intent intent, String code) throws Exception {
        toasts.clear();
        // Resetting the shown count to zero keeps drain's count comparison in step with the
        // cleared toasts list.
        ShadowToast.reset();
        Activity screen = Robolectric.buildActivity(GiftingActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(code);
        layout.getChildAt(1).performClick();
        drain();
        if (!code.isEmpty()) {
            await(screen::isFinishing);
        }
        return screen;
    }

    void assertDelivered(String... messages) {
        assertEquals(Arrays.asList(messages), UnityPlayer.messages);
    }

    @Test
    public void redeemDeliversEachGiftToUnity() throws Exception {
        assertTrue(AGTGifting.Init(server.url(), null));
        redeem(request(), "C1");
        // C1 gives the valid-code toast, then success, then each gift in the server's order: gold
        // and then gem.
        assertEquals(Arrays.asList(OK, DONE), toasts);
        assertDelivered("AGlucnTools OnDeliverGift gold", "AGlucnTools OnDeliverGift gem");
    }

    @Test
    public void repeatedInitIsSkippedAndGiftRequestSendsServerDeviceIdAndNoProxyYet() throws Exception {
        // Without phone permission the device id comes from ANDROID_ID.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "android1");
        assertTrue(AGTGifting.Init(server.url(), null));
        // The second Init still returns true but is skipped, so the intent carries the first URL
        // and no proxy extras.
        assertTrue(AGTGifting.Init("http://other/gift", "127.0.0.1;" + server.port()));
        Intent intent = request();
        assertEquals(GiftingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url(), intent.getStringExtra("GiftingServerBaseUrl"));
        assertEquals("android1", intent.getStringExtra("DeviceId"));
        assertFalse(intent.hasExtra("ProxyAddress") || intent.hasExtra("ProxyPort"));

        // Once READ_PHONE_STATE is granted, the telephony device id takes over from ANDROID_ID.
        shadowOf(game.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei1");
        assertEquals("imei1", request().getStringExtra("DeviceId"));
    }

    @Test
    public void emptyBaseUrlFailsInit() {
        assertFalse(AGTGifting.Init("", null));
    }

    @Test
    public void probeSkipsMalformedProxiesKeepsFirstConnectingAndRedeemGoesThroughIt() throws Exception {
        // closed frees its port, so connecting to it fails. later keeps listening but sits after
        // the gifting server in the list. The try closes later once probing has finished.
        try (ServerSocket closed = new ServerSocket(0); ServerSocket later = new ServerSocket(0)) {
            closed.close();
            // Laid out as host;port entries joined by ;;, the list holds bad with no port, ;80
            // with no host, a non-numeric port x, the closed port, the gifting server and later.
            // The assertions require the server's port to be the one kept.
            String list = "bad;;;80;;127.0.0.1;x;;127.0.0.1;" + closed.getLocalPort()
                    + ";;127.0.0.1;" + server.port() + ";;127.0.0.1;" + later.getLocalPort();
            // A .invalid host never resolves, so the redeem below can only succeed by going
            // through the chosen proxy.
            assertTrue(AGTGifting.Init("http://gifting.invalid/gift", list));
            Field useProxy = field(AGTGifting.class, "useProxy");
            // Probing runs off the main thread, so useProxy is polled until it turns true.
            await(() -> {
                try {
                    return useProxy.getBoolean(null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
        }
        Intent intent = request();
        assertEquals("127.0.0.1", intent.getStringExtra("ProxyAddress"));
        assertEquals(server.port(), intent.getIntExtra("ProxyPort", 0));
        redeem(intent, "C1");
        assertEquals(Arrays.asList(OK, DONE), toasts);
        assertDelivered("AGlucnTools OnDeliverGift gold", "AGlucnTools OnDeliverGift gem");
    }

    @Test
    public void eachFailedResultGivesItsMessagesAndDeliversNothing() throws Exception {
        assertTrue(AGTGifting.Init(server.url(), null));
        Intent intent = request();
        redeem(intent, "C1");
        // Drops the gift messages from the first successful redeem so only the failures below are
        // checked.
        UnityPlayer.messages.clear();

        // Empty input gives only the prompt toast and leaves the screen open. Reusing C1, an
        // unknown C2 and a stopped server each give their own message followed by FAIL, and none
        // of them reaches Unity.
        assertFalse(redeem(intent, "").isFinishing());
        assertEquals(Arrays.asList("请输入兑换码"), toasts);
        redeem(intent, "C1");
        assertEquals(Arrays.asList("兑换码已被使用", FAIL), toasts);
        redeem(intent, "C2");
        assertEquals(Arrays.asList("兑换码无效", FAIL), toasts);
        server.stop();
        redeem(intent, "C1");
        assertEquals(Arrays.asList("未知错误", FAIL), toasts);
        assertDelivered();
    }
}
