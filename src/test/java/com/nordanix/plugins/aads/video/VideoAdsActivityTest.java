/*
 * Drives VideoAdsActivity through Robolectric with intents built from its ARGUMENT_ extras, and
 * records every VideoAds.Callbacks call as a method name plus its argument list. AdColony zones
 * and Flurry ad spaces are set up on the library classes before the activity starts. The tests
 * then check which buttons show, what the watch button says, which reward or fallback callbacks
 * fire, and when the screen finishes. Buttons are looked up by the resource name video_ads_button_
 * plus a suffix, so a renamed id breaks the lookup rather than compilation.
 */
package com.nordanix.plugins.aads.video;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.nordanix.plugins.aads.video.VideoAdsActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.flurry.android.FlurryAds;
import com.jirbo.adcolony.AdColony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsActivityTest {
    private final List<String> calls = new ArrayList<>();
    private ActivityController<VideoAdsActivity> controller;

    @Before
    public void setUp() {
        // A dynamic proxy implements every callback at once, so a new Callbacks method is recorded
        // with no change here.
        VideoAds.setCallbacks((VideoAds.Callbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VideoAds.Callbacks.class}, (p, m, a) -> {
                    // A no-argument method has a null args array and records just its name;
                    // onAwardCurrency("adcolony", "coins", 7) records "onAwardCurrency[adcolony,
                    // coins, 7]".
                    calls.add(m.getName() + (a == null ? "" : Arrays.asList(a)));
                    return null;
                }));
    }

    private static Intent adColony(String... zones) {
        return new Intent().putExtra(ARGUMENT_ADCOLONY_ENABLED, true)
                .putStringArrayListExtra(ARGUMENT_ADCOLONY_ZONES, new ArrayList<>(Arrays.asList(zones)));
    }

    private static Intent flurry(Intent intent, String adSpace, int reward) {
        return intent.putExtra(ARGUMENT_FLURRY_ENABLED, true).putExtra(ARGUMENT_FLURRY_AD_SPACE, adSpace)
                .putExtra(ARGUMENT_FLURRY_REWARD_AMOUNT, reward);
    }

    private VideoAdsActivity start(Intent intent) {
        // setup() runs create, start and resume, so the layout exists and setup-time callbacks
        // have already fired when this returns.
        controller = Robolectric.buildActivity(VideoAdsActivity.class, intent).setup();
        return controller.get();
    }

    private Button button(String name) {
        VideoAdsActivity a = controller.get();
        return a.findViewById(a.getResources().getIdentifier("video_ads_button_" + name, "id", a.getPackageName()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsShowTheOfferWallAndOnlyWhatIsOn() {
        // Only invite is enabled. With no video source the activity reports onNoMoreVideoAds
        // during setup but stays open, and the invite button then finishes it.
        VideoAdsActivity a = start(new Intent().putExtra(ARGUMENT_INVITE_ENABLED, true));
        assertEquals(VISIBLE, button("tapjoy_offerwall").getVisibility());
        assertEquals(GONE, button("watch_video").getVisibility());
        assertEquals("[onNoMoreVideoAds]", calls.toString());
        assertFalse(a.isFinishing());
        button("invite_and_earn").performClick();
        assertEquals("[onNoMoreVideoAds, onLaunchingInvite]", calls.toString());
        assertTrue(a.isFinishing());

        // As the next test bears out, the arguments are zone, whether it pays, views left and
        // reward, so z pays 4 coins once.
        AdColony.setZone("z", true, 1, 4);
        start(adColony("z"));
        assertEquals(GONE, button("invite_and_earn").getVisibility());
        Spanned text = (Spanned) button("watch_video").getText();
        assertEquals("WATCH A VIDEO FOR 4 COINS", text.toString());
        ForegroundColorSpan highlight = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // Only the RGB bits are compared, so any alpha on the span colour passes. The span must
        // cover exactly "4 COINS".
        assertEquals(0xff8800, highlight.getForegroundColor() & 0xffffff);
        assertEquals("4 COINS", text.subSequence(text.getSpanStart(highlight), text.getSpanEnd(highlight)).toString());
    }

    @Test
    public void watchVideoPlaysTheFirstPaidZoneWithViewsAndAwards() {
        AdColony.setZone("unpaid", false, 5, 99);
        AdColony.setZone("empty", true, 0, 50);
        AdColony.setZone("paid", true, 2, 7);
        // unpaid is skipped despite its views and reward of 99, and empty has no views left. That
        // leaves paid, whose 7 coins are toasted and awarded with no fallback.
        start(adColony("unpaid", "empty", "paid"));
        button("watch_video").performClick();
        assertEquals("You received 7 coins!", ShadowToast.getTextOfLatestToast());
        assertEquals("[onAwardCurrency[adcolony, coins, 7]]", calls.toString());
    }

    @Test
    public void noVideoLeftReportsAndGoesToTheOfferWallThenLeavingReportsClose() {
        AdColony.setZone("once", true, 1, 3);
        VideoAdsActivity a = start(adColony("once"));
        button("watch_video").performClick();
        // The zone's only view is used up, so right after the award the activity reports no more
        // videos, hides the watch button and goes to the offer wall, finishing itself.
        assertEquals("[onAwardCurrency[adcolony, coins, 3], onNoMoreVideoAds, onLaunchingOfferWall]", calls.toString());
        assertEquals(GONE, button("watch_video").getVisibility());
        assertTrue(a.isFinishing());
        calls.clear();
        // Tearing down the finished activity reports onCloseVideoAds and nothing else.
        controller.pause().stop().destroy();
        assertEquals("[onCloseVideoAds]", calls.toString());
    }

    @Test
    public void aTapLocksTheButtonsForThreeSeconds() {
        AdColony.setZone("many", true, 5, 1);
        VideoAdsActivity a = start(adColony("many"));
        button("watch_video").performClick();
        // The tap at time 0 locks the buttons, so an offer-wall tap at 2999 ms is ignored. One
        // more millisecond reaches 3000 ms, and the next tap launches the wall.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        button("tapjoy_offerwall").performClick();
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        button("tapjoy_offerwall").performClick();
        assertEquals("[onAwardCurrency[adcolony, coins, 1], onLaunchingOfferWall]", calls.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void flurryPlaysWhenNoZoneHasViewsOnceTheAdArrives() {
        AdColony.setZone("dry", true, 0, 9);
        FlurryAds.fillAdSpace("space");
        // AdColony's only zone has no views, so the tap falls to Flurry. The ad is delivered
        // through the main looper, so the tap alone records nothing, and idle() then brings the
        // start and the reward of 6 from the intent.
        controller = Robolectric.buildActivity(VideoAdsActivity.class, flurry(adColony("dry"), "space", 6))
                .create().start().resume();
        button("watch_video").performClick();
        assertEquals("[]", calls.toString());
        idle();
        assertEquals("[onStartedWatchingVideo[flurry, space], onAwardCurrency[flurry, coins, 6]]", calls.toString());
    }

    @Test
    public void flurryFetchFailureReportsTheSpaceAndFallsBackToNoMoreVideos() {
        // unfilled was never filled, so the fetch fails once the looper runs. With no AdColony
        // zones either, the activity then falls back as in the no-video case and finishes.
        VideoAdsActivity a = start(flurry(new Intent(), "unfilled", 6));
        idle();
        assertEquals("[onVideoAdFailed[flurry, unfilled], onNoMoreVideoAds, onLaunchingOfferWall]", calls.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void flurryWithoutAdSpaceOrWithNegativeRewardClosesTheScreen() {
        // A null ad space or a reward of -1 each make the activity finish during setup. calls is
        // cleared per intent, so each case must report only onCloseVideoAds on teardown.
        for (Intent intent : new Intent[] {flurry(new Intent(), null, 6), flurry(new Intent(), "space", -1)}) {
            calls.clear();
            assertTrue(start(intent).isFinishing());
            controller.pause().stop().destroy();
            assertEquals("[onCloseVideoAds]", calls.toString());
        }
    }
}
