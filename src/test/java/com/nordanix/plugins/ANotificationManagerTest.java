/*
 * Robolectric tests of ANotificationManager against a local PushServer. Each test first clears the
 * class's static sprefs, builds an activity set as Unity's current one, and checks results through
 * the shadowed AlarmManager, NotificationManager and the "anm" preferences. Alarms are found by
 * the message extra of their saved intent and fired by hand. fire then waits for each
 * NotificationReceiver's pending result, so asynchronous receiver work is done before the asserts.
 */
package com.nordanix.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.nordanix.stubs.push.PushServer;
import com.unity3d.player.UnityPlayer;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ANotificationManagerTest {
    Activity game;
    AlarmManager am;
    SharedPreferences prefs;
    PushServer server;
    /**
     * One minute ahead; used as a future entry time and, cast to int, as the expected request
     * code.
     */
    long t = System.currentTimeMillis() + 60000;

    @Before
    public void setUp() throws Exception {
        // Clearing the static cached preferences by reflection makes each test read the fresh
        // activity's storage.
        Field f = ANotificationManager.class.getDeclaredField("sprefs");
        f.setAccessible(true);
        f.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        am = game.getSystemService(AlarmManager.class);
        prefs = game.getSharedPreferences("anm", 0);
        server = new PushServer();
        // Later tests expect "Gems!" as the wallet notification text and 5000 as the stored wallet
        // interval.
        server.setWallet("st", "sk", "Gems!", 5000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void init(boolean debug, String pushPath, String serverURL) {
        // Every test uses the /wallet path, store "st" and sku "sk"; only the push path, debug
        // flag and server URL vary.
        ANotificationManager.Init(server.url(pushPath), debug, "b", "st", "sk", server.url("/wallet"), serverURL);
    }

    List<ScheduledAlarm> alarms() {
        return shadowOf(am).getScheduledAlarms();
    }

    static Intent intent(ScheduledAlarm a) {
        return shadowOf(a.operation).getSavedIntent();
    }

    ScheduledAlarm alarm(String message) {
        // The first alarm whose message extra matches wins; null lets tests assert that an alarm
        // is gone.
        for (ScheduledAlarm a : alarms())
            if (message.equals(intent(a).getStringExtra("message"))) return a;
        return null;
    }

    void fire(String message) throws Exception {
        shadowOf(am).fireAlarm(alarm(message));
        // Runs the main-looper work queued by the fired alarm before the receivers' results are
        // awaited.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowApplication.Wrapper w : shadowOf(game.getApplication()).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof NotificationReceiver)
                ((ShadowBroadcastPendingResult) Shadow.extract(shadowOf(w.broadcastReceiver).getOriginalPendingResult()))
                        .getFuture().get(9, TimeUnit.SECONDS);
    }

    List<Notification> shown() {
        return shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void initStoresSettingsClearsShownNotificationsAndArmsChecksAtReleaseIntervals() {
        game.getSystemService(NotificationManager.class).notify(1, new Notification());
        init(false, "/push", "");
        assertTrue(shown().isEmpty());
        assertFalse(prefs.contains("DEBUG") || prefs.contains("SERVERURL"));
        assertEquals(server.url("/push"), prefs.getString("PUSH_URL", null));
        assertEquals("st sk", prefs.getString("GW_STORE", null) + " " + prefs.getString("GW_SKU", null));
        // 3600000 ms is one hour and 86400000 ms is one day.
        assertEquals(3600000, alarm("s3check").getIntervalMs());
        assertEquals(86400000, alarm("gwalletcheck").getIntervalMs());
        assertEquals(3600000, alarm("gwalletfrequencycheck").getIntervalMs());
    }

    @Test
    public void debugFlagAndStoredFrequencyPickIntervalsAndServerUrlArgumentIsStored() {
        // A stored GW_FREQUENCY of 7000 ms replaces the daily wallet interval.
        prefs.edit().putLong("GW_FREQUENCY", 7000).commit();
        PackageInfo update = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        update.versionName = "1.1.0";
        update.versionCode = 110;
        init(true, "/push", "http://s/");
        assertTrue(prefs.getBoolean("DEBUG", false));
        assertEquals("http://s/", prefs.getString("SERVERURL", null));
        // With debug on, both hourly checks drop to 60000 ms, one minute.
        assertEquals(60000, alarm("s3check").getIntervalMs());
        assertEquals(7000, alarm("gwalletcheck").getIntervalMs());
        assertEquals(60000, alarm("gwalletfrequencycheck").getIntervalMs());
    }

    @Test
    public void notificationsShowAtTheirTimeAndTapOpensUrlElseStartsApp() throws Exception {
        ComponentName launcher = new ComponentName(game, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity so that a notification without a URL has an app entry
        // point to open.
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, main);
        long before = System.currentTimeMillis();
        ANotificationManager.ScheduleNotificationSecFromNow(30, "A", "http://u/");
        ANotificationManager.ScheduleNotificationMillisFromEpoch(t, "B", null);
        // Checked within 1000 ms of before + 30 s because the clock moves during the call.
        assertEquals(before + 30000, alarm("A").getTriggerAtMs(), 1000);
        assertEquals(t, alarm("B").getTriggerAtMs());
        // Each entry is appended to LOG as time|message|url|source; a null URL is stored as the
        // text "null".
        assertTrue(prefs.getString("LOG", "").endsWith("|A|http://u/|game;" + t + "|B|null|game;"));
        fire("A");
        Notification a = shown().get(0);
        assertEquals("A", text(a));
        assertEquals("Nordanix Plugins", a.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(game.getSystemService(NotificationManager.class).getNotificationChannel(a.getChannelId()));
        assertNotEquals(0, a.getSmallIcon().getResId());
        // A notification with a URL opens it on tap, while B, which has none, opens the launcher
        // component.
        assertEquals("http://u/", shadowOf(a.contentIntent).getSavedIntent().getDataString());
        ANotificationManager.ClearActiveNotifications();
        assertTrue(shown().isEmpty());
        fire("B");
        Notification b = shown().get(0);
        assertEquals("B", text(b));
        assertEquals(launcher, shadowOf(b.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void disabledSchedulesNothingAndSetEnabledArmsChecksOnlyOnChange() {
        ANotificationManager.SetEnabled(true);
        // Enabling while already enabled arms nothing.
        assertTrue(alarms().isEmpty());
        ANotificationManager.SetEnabled(false);
        assertFalse(ANotificationManager.IsEnabled());
        ANotificationManager.ScheduleNotificationSecFromNow(5, "G", "");
        assertTrue(alarms().isEmpty());
        // While disabled, scheduling neither sets an alarm nor writes LOG.
        assertFalse(prefs.contains("LOG"));
        ANotificationManager.SetEnabled(true);
        assertTrue(ANotificationManager.IsEnabled());
        assertEquals(3, alarms().size());
    }

    @Test
    public void clearScheduledCancelsGameKeepsS3WhileEnabledAndDisablingCancelsAll() throws Exception {
        // One push entry per line as time|message|url; here S fires at t with an empty URL.
        server.setPushList(t + "|S|\n");
        init(false, "/push", "");
        fire("s3check");
        ANotificationManager.ScheduleNotificationSecFromNow(30, "G", "");
        // Only game-sourced alarms go; the s3-sourced S stays, and LOG keeps only its line.
        ANotificationManager.ClearScheduledNotifications();
        assertNull(alarm("G"));
        assertNotNull(alarm("S"));
        assertEquals(t + "|S||s3;", prefs.getString("LOG", null));
        // Disabling cancels every alarm, checks and s3 entries included, and deletes LOG.
        ANotificationManager.SetEnabled(false);
        assertTrue(alarms().isEmpty());
        assertFalse(prefs.contains("LOG"));
    }

    @Test
    public void s3CheckSchedulesNewFutureEntriesOnceFromServerUrl() throws Exception {
        // Old lies two minutes in the past and must be skipped; New lies in the future.
        server.setPushList((t - 120000) + "|Old|\n" + t + "|New|http://n/\n");
        // The entries are reached through the server URL argument pointing at /push, not through
        // the /none push path.
        init(false, "/none", server.url("/push"));
        fire("s3check");
        // A second check must not schedule New again; LOG holds a single line for it.
        fire("s3check");
        ScheduledAlarm a = alarm("New");
        assertEquals(t, a.getTriggerAtMs());
        assertEquals((int) t, shadowOf(a.operation).getRequestCode());
        assertEquals("s3 http://n/", intent(a).getStringExtra("source") + " " + intent(a).getStringExtra("url"));
        assertNull(alarm("Old"));
        assertEquals(t + "|New|http://n/|s3;", prefs.getString("LOG", null));
        assertTrue(prefs.getLong("LAST_UPDATE", 0) > 0);
    }

    @Test
    public void walletChecksShowTheAnswerAndSetTheReturnedInterval() throws Exception {
        init(false, "/push", "");
        fire("gwalletcheck");
        assertEquals("Gems!", text(shown().get(0)));
        assertTrue(prefs.getLong("GW_LAST_UPDATE", 0) > 0);
        fire("gwalletfrequencycheck");
        assertEquals(5000, prefs.getLong("GW_FREQUENCY", 0));
        // The frequency check stores 5000 ms and re-arms gwalletcheck at that interval.
        assertEquals(5000, alarm("gwalletcheck").getIntervalMs());
    }

    @Test
    public void failedFetchesChangeNothing() throws Exception {
        init(false, "/push", "");
        // With the server stopped every fetch fails, so nothing is shown or stored and the wallet
        // check keeps its daily interval.
        server.stop();
        fire("s3check");
        fire("gwalletcheck");
        fire("gwalletfrequencycheck");
        assertTrue(shown().isEmpty());
        assertFalse(prefs.contains("LAST_UPDATE") || prefs.contains("GW_LAST_UPDATE") || prefs.contains("GW_FREQUENCY"));
        assertEquals(86400000, alarm("gwalletcheck").getIntervalMs());
    }
}
