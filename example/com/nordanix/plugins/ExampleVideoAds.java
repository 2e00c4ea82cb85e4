/*
 * Drives VideoAdsActivity twice through Robolectric. A dynamic proxy implements every
 * VideoAds.Callbacks method by printing the method's name and arguments, and it is set once for
 * both runs. The AdColony zone and the Flurry ad space are set up through their static setters
 * from input values before each screen starts. watch builds the screen from an intent, presses the
 * watch button and then takes the screen through pause, stop and destroy.
 */
package com.nordanix.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAds;
import com.jirbo.adcolony.AdColony;
import com.nordanix.plugins.aads.video.VideoAds;
import com.nordanix.plugins.aads.video.VideoAdsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * The video-ads screen as the game starts it: AdColony's zone first, watched until no view is
 * left (then the screen moves to the offer wall), then once more with Flurry alone.
 */
class ExampleVideoAds {

    static void run(Activity game, Properties input) {
        VideoAds.setCallbacks((VideoAds.Callbacks) Proxy.newProxyInstance(
                VideoAds.Callbacks.class.getClassLoader(), new Class<?>[] {VideoAds.Callbacks.class},
                (proxy, method, args) -> {
                    System.out.println("VideoAds callback: " + method.getName()
                            + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                }));

        String zone = input.getProperty("videoads.adcolonyZone");
        AdColony.setZone(zone, true, Integer.parseInt(input.getProperty("videoads.adcolonyViews")),
                Integer.parseInt(input.getProperty("videoads.adcolonyReward")));
        watch(new Intent(game, VideoAdsActivity.class)
                .putExtra(VideoAdsActivity.ARGUMENT_ADCOLONY_ENABLED, true)
                .putStringArrayListExtra(VideoAdsActivity.ARGUMENT_ADCOLONY_ZONES,
                        new ArrayList<>(Arrays.asList(zone))), 10);

        String adSpace = input.getProperty("videoads.flurryAdSpace");
        FlurryAds.fillAdSpace(adSpace);
        watch(new Intent(game, VideoAdsActivity.class)
                .putExtra(VideoAdsActivity.ARGUMENT_FLURRY_ENABLED, true)
                .putExtra(VideoAdsActivity.ARGUMENT_FLURRY_AD_SPACE, adSpace)
                .putExtra(VideoAdsActivity.ARGUMENT_FLURRY_REWARD_AMOUNT,
                        Integer.parseInt(input.getProperty("videoads.flurryReward"))), 1);
    }

    /** Starts the screen and presses watch video up to the given times, while the screen is open. */
    private static void watch(Intent intent, int presses) {
        System.out.println("VideoAdsActivity: " + intent.getExtras());
        ActivityController<VideoAdsActivity> controller = Robolectric.buildActivity(VideoAdsActivity.class, intent).setup();
        VideoAdsActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The id is resolved by name at run time from the screen's package.
        Button watchVideo = screen.findViewById(screen.getResources().getIdentifier(
                "video_ads_button_watch_video", "id", screen.getPackageName()));
        // Checked before every press, so a screen that finished or hid the button after the last
        // press gets no further click.
        for (int i = 0; i < presses && !screen.isFinishing() && watchVideo.getVisibility() == View.VISIBLE; i++) {
            System.out.println("Press: " + watchVideo.getText());
            watchVideo.performClick();
            // Prints the latest toast, which may come from an earlier press if this press showed
            // none.
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            // Moves the main looper's clock ahead 3 s, running tasks posted with delays up to
            // then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        System.out.println("Screen finishing: " + screen.isFinishing());
        // Takes the screen through pause, stop and destroy so it has ended before the next watch
        // builds a new one.
        controller.pause().stop().destroy();
    }
}
