/*
 * Exercises three parts of Advertising: routing interstitial placements to ad networks, choosing
 * the offer wall advertiser, and the local-broadcast receiver that launches the offer wall. Each
 * network request is seen through ShadowLog. asked() keeps only log entries tagged with a network
 * name, so each assertion compares the ordered list of requests the networks got. Every
 * Advertising comes from create(), built from key/value pairs over an environment that returns the
 * Robolectric activity.
 */
package com.nordanix.plugins.aads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {
    /**
     * Log tags that count as network requests; any other log output is ignored by asked().
     */
    private static final List<String> NETWORKS = Arrays.asList("Tapjoy", "PlayHaven", "Chartboost", "Facebook");
    /**
     * The single entry one offer-wall launch should leave in the log.
     */
    private static final List<String> LAUNCHED = Collections.singletonList("Tapjoy launch offer wall");

    private Activity activity;
    private AAdsPlatformEnvironment env;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        env = () -> activity;
    }

    private Advertising create(String... keyValues) {
        Properties p = new Properties();
        // Arguments are read as key, value pairs, so an odd count would fail on keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return Advertising.create(env, null, p, false);
    }

    /** What the ad networks were asked, in order. */
    private static List<String> asked() {
        List<String> r = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (NETWORKS.contains(item.tag)) {
                r.add(item.tag + " " + item.msg);
            }
        }
        return r;
    }

    private void broadcastLaunch() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Advertising.ACTION_LAUNCH_OFFER_WALL));
        // LocalBroadcastManager delivers through the main looper, so idling it runs any receiver
        // before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placementGoesToItsNetworkFacebookWinsUnmappedGoesToPlayHavenThenChartboost() {
        // The Tapjoy list " a, b ," yields a and b once spaces and the empty last entry are gone.
        // Facebook also lists b and wins it. c is in neither list, so PlayHaven is asked first and
        // then Chartboost.
        Advertising ads = create("TAPJOY_SUPPORTED_PLACEMENTS", " a, b ,",
                "AADS_ADVERTISING_FACEBOOK_SUPPORTED_PLACEMENTS", "b");
        ads.showInterstitial("a");
        ads.showInterstitial("b");
        ads.showInterstitial("c");
        assertEquals(Arrays.asList("Tapjoy show placement a", "Facebook show placement b",
                "PlayHaven show placement c", "Chartboost show placement c"), asked());
    }

    @Test
    public void unknownNetworkThrowsBeforeAnythingRegisters() {
        Advertising ads = create();
        // The constructor rejects adcolony as a network. The broadcasts that follow show the wall
        // launched once, by ads only, and nothing after ads is destroyed.
        assertThrows(IllegalArgumentException.class,
                () -> new Advertising(env, "tapjoy", Collections.singletonMap("a", "adcolony")));
        broadcastLaunch();
        ads.destroy();
        broadcastLaunch();
        assertEquals(LAUNCHED, asked());
    }

    @Test
    public void sponsorpaySendsItsBroadcastAndAnUnsupportedAdvertizerThrowsOnLaunch() {
        String action = "com.nordanix.plugins.aads.sponsorpay.LAUNCH_OFFER_WALL";
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(action));
        // With sponsorpay the launch goes out as a local broadcast on that advertiser's action
        // rather than as a network log entry.
        create("OFFER_WALL_ADVERTIZER", "sponsorpay").launchOfferWall();
        assertEquals(Collections.singletonList(action), received);

        Advertising other = create("OFFER_WALL_ADVERTIZER", "adcolony");
        // adcolony is accepted when building but refused at launch time; neither advertiser asked
        // any network.
        assertThrows(UnsupportedOperationException.class, other::launchOfferWall);
        assertEquals(Collections.emptyList(), asked());
    }

    @Test
    public void broadcastLaunchesTheOfferWallUntilDestroy() {
        Advertising ads = create();
        broadcastLaunch();
        assertEquals(LAUNCHED, asked());
        // After destroy the receiver is gone, so the second broadcast adds nothing to the log.
        ads.destroy();
        broadcastLaunch();
        assertEquals(LAUNCHED, asked());
    }
}
