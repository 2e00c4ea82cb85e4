/*
 * Runs the local notifications in real time against a local push server. It registers the game
 * activity as the launcher, builds a push list with absolute times, inits ANotificationManager and
 * schedules two notifications. For runSeconds it then polls Robolectric's AlarmManager and fires
 * each alarm once its time has come. Firing waits for NotificationReceiver's background thread, so
 * the notifications and SharedPreferences printed at the end are complete.
 */
package com.nordanix.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import com.nordanix.stubs.push.PushServer;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The local notifications part of the start: starts the push and wallet stand-in with the
 * "notifications." keys, calls ANotificationManager.Init with its URLs, schedules two notifications,
 * lets the alarms that come due fire for a few seconds, and prints the notifications posted, what
 * the server checks stored and the alarms still set.
 */
class ExampleNotifications {

    static void run(Activity game, Properties input) throws Exception {
        // The game's activity is the app's launcher, which a tap without url starts.
        ComponentName launcher = new ComponentName(game, game.getClass());
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without this entry getLaunchIntentForPackage returns null and NotificationReceiver.Show
        // posts the notification with no tap intent.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, main);

        // The push list's lines hold seconds from now, turned here into the epoch ms it serves.
        long now = System.currentTimeMillis();
        StringBuilder push = new StringBuilder();
        for (String line : input.getProperty("notifications.push").split(";")) {
            String[] fields = line.split("\\|", 2);
            push.append(now + Long.parseLong(fields[0]) * 1000).append('|').append(fields[1]).append('\n');
        }
        String store = input.getProperty("notifications.gwStore");
        String sku = input.getProperty("notifications.gwSku");
        PushServer server = new PushServer();
        server.setPushList(push.toString());
        server.setWallet(store, sku, input.getProperty("notifications.gwAnswer"),
                Long.parseLong(input.getProperty("notifications.gwFrequency")));
        System.out.println("PushServer push list:\n" + push.toString().trim());

        boolean debug = Boolean.parseBoolean(input.getProperty("notifications.debug"));
        // The push and wallet checks both go to the same server, under /push and /wallet.
        ANotificationManager.Init(server.url("/push"), debug, input.getProperty("notifications.buildType"),
                store, sku, server.url("/wallet"), "");
        ANotificationManager.ScheduleNotificationSecFromNow(
                Integer.parseInt(input.getProperty("notifications.secondsFromNow")),
                input.getProperty("notifications.message"), input.getProperty("notifications.url"));
        // One day ahead, so this alarm is still pending after the run and shows in the alarm list
        // at the end.
        ANotificationManager.ScheduleNotificationMillisFromEpoch(now + TimeUnit.DAYS.toMillis(1),
                input.getProperty("notifications.later"), null);

        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // Uses wall-clock time, and alarms are compared with System.currentTimeMillis, so this
        // loop really lasts runSeconds seconds.
        long end = System.currentTimeMillis() + Long.parseLong(input.getProperty("notifications.runSeconds")) * 1000;
        while (System.currentTimeMillis() < end) {
            // Each pass looks only at the earliest alarm, so due alarms fire one per pass in time
            // order; when none is due the loop sleeps 100 ms.
            ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
            if (next != null && next.getTriggerAtMs() <= System.currentTimeMillis()) {
                fire(game, alarms, next);
            } else {
                Thread.sleep(100);
            }
        }
        // Stopped before the printout; any check that fires after this point would fail its fetch.
        server.stop();

        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // Show sets the app label as title and the message as text; the tap part prints the
            // content PendingIntent's saved intent, or "nothing" when Show set none.
            System.out.println("Notification posted: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + ", tap: "
                    + (notification.contentIntent == null ? "nothing" : shadowOf(notification.contentIntent).getSavedIntent()));
        }
        SharedPreferences sprefs = game.getSharedPreferences(ANotificationManager.SHAREDPREF_NAME, Context.MODE_PRIVATE);
        for (String key : new String[] {ANotificationManager.SHAREDPREF_KEY_LAST_UPDATE, ANotificationManager.SHAREDPREF_KEY_GW_LAST_UPDATE,
                ANotificationManager.SHAREDPREF_KEY_GW_FREQUENCY, ANotificationManager.SHAREDPREF_KEY_LOG}) {
            // getAll().get reads each key whatever its type (long or string) and prints null for a
            // key never written.
            System.out.println("Stored " + key + ": " + sprefs.getAll().get(key));
        }
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Time left in whole seconds, truncated toward zero.
            System.out.println("Alarm set: in " + (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000 + " s, every "
                    + alarm.getIntervalMs() / 1000 + " s: " + intent.getStringExtra("message"));
        }
    }

    /** Fires the alarm and waits until NotificationReceiver has finished with it. */
    private static void fire(Activity game, AlarmManager alarms, ScheduledAlarm alarm) throws Exception {
        System.out.println("Alarm fires: " + shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
        shadowOf(alarms).fireAlarm(alarm);
        // Idling delivers the broadcast to the receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // goAsync lets onReceive return before the check thread ends. Waiting on each
        // NotificationReceiver's pending result, up to 10 s, makes sure its fetch and preference
        // writes are done before the next alarm or the printout. A longer wait throws
        // TimeoutException and fails the run.
        for (ShadowApplication.Wrapper wrapper : shadowOf(game.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof NotificationReceiver) {
                ShadowBroadcastPendingResult result = Shadow.extract(shadowOf(wrapper.broadcastReceiver).getOriginalPendingResult());
                result.getFuture().get(10, TimeUnit.SECONDS);
            }
        }
    }
}
