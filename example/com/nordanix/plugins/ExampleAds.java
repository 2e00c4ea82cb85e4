package com.nordanix.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads.Advertising;
import com.nordanix.plugins.aads.util.StringUtils;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The ads part of the start: creates Advertising from the "ads." keys, shows the placements in
 * ads.show, launches the offer wall by call and by broadcast, destroys it, and prints after each
 * step what the ad networks were asked to do.
 */
class ExampleAds {

    private static final List<String> NETWORKS = Arrays.asList("Tapjoy", "PlayHaven", "Chartboost", "Facebook");

    static void run(Activity game, Properties input) {
        Properties properties = new Properties();
        for (String key : input.stringPropertyNames()) {
            if (key.startsWith("ads.") && !key.equals("ads.show")) {
                properties.setProperty(key.substring("ads.".length()), input.getProperty(key));
            }
        }
        System.out.println("Advertising.create: " + properties);
        AAdsPlatformEnvironment environment = () -> UnityPlayer.currentActivity;
        Advertising ads = Advertising.create(environment, new Advertising.Callbacks() {
        }, properties, true);

        for (String placement : StringUtils.parseList(input.getProperty("ads.show", ""))) {
            step("Advertising.showInterstitial(" + placement + ")", () -> ads.showInterstitial(placement));
        }
        step("Advertising.launchOfferWall()", ads::launchOfferWall);
        Runnable broadcast = () -> LocalBroadcastManager.getInstance(game)
                .sendBroadcast(new Intent(Advertising.ACTION_LAUNCH_OFFER_WALL));
        step("broadcast " + Advertising.ACTION_LAUNCH_OFFER_WALL, broadcast);
        ads.destroy();
        step("Advertising.destroy(), then broadcast again", broadcast);
    }

    /** Runs the action and the main looper, then prints the ad networks' new log lines. */
    private static void step(String what, Runnable action) {
        int seen = ShadowLog.getLogs().size();
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(what + ":");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        boolean none = true;
        for (ShadowLog.LogItem item : logs.subList(seen, logs.size())) {
            if (NETWORKS.contains(item.tag)) {
                System.out.println("  " + item.tag + ": " + item.msg);
                none = false;
            }
        }
        if (none) {
            System.out.println("  (no ad network asked)");
        }
    }
}
