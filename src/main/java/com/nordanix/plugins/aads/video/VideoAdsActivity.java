/*
 * Shows a screen offering to watch a rewarded video, open an offer wall, or invite friends, and
 * reports choices, awards and failures through the callbacks taken from VideoAds. onCreate reads
 * the enabled networks from the launching intent and sets up the button texts. prepareNextAd then
 * picks a video: AdColony zones are tried first and Flurry after, and if neither has one the watch
 * button is hidden. The chosen video is stored as watchVideoAction, which the watch button runs,
 * and prepareNextAd runs again when an ad ends or fails. A timer ignores further presses for three
 * seconds after any accepted press.
 */
package com.nordanix.plugins.aads.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.nordanix.plugins.aads.util.KitchenTimer;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

@SuppressWarnings("deprecation")
public class VideoAdsActivity extends Activity {
    /**
     * Window in milliseconds after an accepted press during which onButtonPressed ignores presses;
     * onResume cancels the timer.
     */
    private static final long BUTTONS_TIMEOUT = 3000L; // 3 seconds

    @SuppressWarnings({"SpellCheckingInspection", "HardCodedStringLiteral"})
    private static final String FLURRY_NETWORK_NAME = "flurry";

    @SuppressWarnings({"SpellCheckingInspection", "HardCodedStringLiteral"})
    private static final String ADCOLONY_NETWORK_NAME = "adcolony";

    /**
     * highlightStart fills this with the highlight color as six hex digits, e.g. 0x3366cc gives
     * <font color=#3366cc>. Together with HIGHLIGHT_END it is passed as the first two format
     * arguments to each button text.
     */
    private static final String HIGHLIGHT_START = "<font color=#%06x>";
    private static final String HIGHLIGHT_END = "</font>";

    /**
     * Intent extra keys read in onCreate. Missing booleans default to false, so a network or the
     * invite button stays off unless the launcher sets it.
     */
    public static final String ARGUMENT_FLURRY_AD_SPACE = "flurry_ad_space";
    public static final String ARGUMENT_FLURRY_REWARD_AMOUNT = "flurry_reward_amount";
    public static final String ARGUMENT_FLURRY_ENABLED = "flurry_enabled";

    public static final String ARGUMENT_ADCOLONY_ENABLED = "adcolony_enabled";
    public static final String ARGUMENT_ADCOLONY_ZONES = "adcolony_zones";

    public static final String ARGUMENT_INVITE_ENABLED = "invite_enabled";

    /**
     * Static copy of the AdColony reward listener, so that a later instance can remove a listener
     * that an earlier instance registered and did not remove in onDestroy.
     */
    private static AdColonyV4VCListener staticAdColonyListener;

    private final XLogger log = XLoggerFactory.getXLogger(getClass());

    private KitchenTimer buttonsTimer;

    private int offerWallButtonID;
    private int watchVideoButtonID;
    private int inviteAndShareButtonID;
    private Button watchVideoButton;
    private Runnable watchVideoAction;

    private VideoAds.Callbacks callbacks;

    // AdColony
    private boolean adColonyEnabled;
    private List<String> adColonyZones;
    private AdColonyV4VCListener adColonyAwardListener;
    private AdColonyAdListener adColonyVideoFinishedListener;

    // Flurry
    private boolean flurryEnabled;
    private String flurryAdSpace;
    private ViewGroup flurryViewGroup;
    private int flurryRewardAmount;

    private boolean inviteEnabled;

    /**
     * Parses the markup into styled text and uppercases its plain characters with the default
     * locale. It then copies the original spans at the same offsets onto the uppercased string,
     * which keeps the highlight color. The offsets line up only while uppercasing keeps the text
     * length.
     */
    private static Spanned prepareButtonText(final String text) {
        Spanned originalSpanned = Html.fromHtml(text);
        SpannableString dstSpanned = new SpannableString(originalSpanned.toString().toUpperCase(Locale.getDefault()));
        TextUtils.copySpansFrom(originalSpanned, 0, originalSpanned.length(), null, dstSpanned, 0);

        return dstSpanned;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResourceID("activity_video_ads", "layout"));
        buttonsTimer = new KitchenTimer();
        callbacks = VideoAds.getCallbacks();

        final Intent intent = getIntent();
        adColonyEnabled = intent.getBooleanExtra(ARGUMENT_ADCOLONY_ENABLED, false);

        if (adColonyEnabled) {
            final List<String> zones = intent.getStringArrayListExtra(ARGUMENT_ADCOLONY_ZONES);

            if (zones != null) {
                adColonyZones = new ArrayList<String>(zones);
            }
        }

        flurryEnabled = intent.getBooleanExtra(ARGUMENT_FLURRY_ENABLED, false);

        if (flurryEnabled) {
            flurryAdSpace = intent.getStringExtra(ARGUMENT_FLURRY_AD_SPACE);

            // A Flurry-enabled launch with no ad space, or with a reward that is absent (default
            // -1) or negative, closes the screen before any UI is set up.
            if (flurryAdSpace == null) {
                log.error("Flurry ad space is not set");

                finish();
                return;
            }

            flurryRewardAmount = intent.getIntExtra(ARGUMENT_FLURRY_REWARD_AMOUNT, -1);

            if (flurryRewardAmount < 0) {
                log.error("Invalid reward amount {}", flurryRewardAmount);

                finish();
                return;
            }

            // Container that Flurry fetches into and displays from; it is never added to the
            // layout and exists only when Flurry is enabled.
            flurryViewGroup = new FrameLayout(this);
        }

        inviteEnabled = intent.getBooleanExtra(ARGUMENT_INVITE_ENABLED, false);

        // initUI must run before prepareNextAd, which writes to watchVideoButton and may hide it.
        initUI();

        if (adColonyEnabled) {
            initAdColony();
        }

        if (flurryEnabled) {
            initFlurry();
        }

        // Chooses the first video to offer; if none is found, onNoMoreVideos may close the screen
        // at once.
        prepareNextAd();
    }

    @Override
    public void onDestroy() {
        log.entry();

        super.onDestroy();

        // Removing the reward listener and clearing the static copy leaves nothing stale for the
        // next instance's initAdColony.
        if (adColonyEnabled) {
            AdColony.removeV4VCListener(adColonyAwardListener);
            adColonyAwardListener = null;
            staticAdColonyListener = null;
        }

        if (flurryEnabled) {
            FlurryAds.setAdListener(null);
        }

        buttonsTimer.destroy();
        // Runs on every destroy, including the early finishes from onCreate's checks, since
        // callbacks is set before them.
        callbacks.onCloseVideoAds();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adColonyEnabled) {
            AdColony.resume(this);
        }

        buttonsTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adColonyEnabled) {
            AdColony.pause();
        }
    }

    public void onButtonPressed(final View v) {
        log.entry(v);

        // Presses are dropped while the timer runs, so a double tap cannot start the same action
        // twice.
        if (buttonsTimer.isRunning()) {
            log.debug("Ignore button");
        } else {
            final int id = v.getId();

            if (id == offerWallButtonID) {
                launchOfferWall();
                // The timer starts only after the action runs, so an accepted press still blocks
                // repeats for three seconds.
                buttonsTimer.start(BUTTONS_TIMEOUT);
                finish();
            } else if (id == watchVideoButtonID) {
                onWatchVideoButton(v);
                buttonsTimer.start(BUTTONS_TIMEOUT);
            } else if (id == inviteAndShareButtonID) {
                launchInvite();
                buttonsTimer.start(BUTTONS_TIMEOUT);
            }
        }
    }

    private void initUI() {
        // IDs and strings are resolved by name at runtime through getIdentifier, which returns 0
        // for an unknown name.
        offerWallButtonID = getResourceID("video_ads_button_tapjoy_offerwall", "id");
        watchVideoButtonID = getResourceID("video_ads_button_watch_video", "id");

        final String offerWallText = String.format(getResourceString("video_ads_tapjoy_offer_wall"),
                                                          highlightStart(),
                                                          HIGHLIGHT_END);
        final Button offerWallButton = (Button) findViewById(offerWallButtonID);
        offerWallButton.setText(prepareButtonText(offerWallText));

        watchVideoButton = (Button) findViewById(watchVideoButtonID);
        // With no video network enabled, the watch button is hidden from the start.
        if (!adColonyEnabled && !flurryEnabled) {
            watchVideoButton.setVisibility(View.GONE);
        }

        inviteAndShareButtonID = getResourceID("video_ads_button_invite_and_earn", "id");
        final Button inviteButton = (Button) findViewById(inviteAndShareButtonID);

        if (inviteEnabled) {
            inviteButton.setText(prepareButtonText(String.format(getResourceString("video_ads_invite_share"),
                                                                 highlightStart(),
                                                                 HIGHLIGHT_END)));
        } else {
            inviteButton.setVisibility(View.GONE);
        }
    }

    private void onWatchVideoButton(final View v) {
        // watchVideoAction is null when prepareNextAd found nothing, so a press then acts like
        // running out of videos.
        if (watchVideoAction != null) {
            watchVideoAction.run();
        } else {
            onNoMoreVideos();
        }
    }

    private void initAdColony() {
        // When an AdColony play attempt ends, the next ad is chosen, which refreshes the button
        // text and action.
        adColonyVideoFinishedListener = new AdColonyAdListener() {
            @Override
            public void onAdColonyAdStarted(final AdColonyAd adColonyAd) {
                // Ignored
            }

            @Override
            public void onAdColonyAdAttemptFinished(final AdColonyAd adColonyAd) {
                prepareNextAd();
            }
        };

        // A listener left by an earlier instance is removed first, so that only this instance's
        // listener stays registered through this class.
        if (staticAdColonyListener != null) {
            log.warn("Haven't unsubscribed from AdColony");
            AdColony.removeV4VCListener(staticAdColonyListener);
            staticAdColonyListener = null;
        }

        final AdColonyV4VCListener acListener = new AdColonyV4VCListener() {
            @Override
            public void onAdColonyV4VCReward(final AdColonyV4VCReward adColonyV4VCReward) {
                // Only successful rewards are paid, and the amount comes from AdColony rather than
                // from the intent.
                if (adColonyV4VCReward.success()) {
                    int amount = adColonyV4VCReward.amount();
                    awardCurrency(ADCOLONY_NETWORK_NAME, getResourceString("video_ads_currency_name"), amount);
                }

            }
        };

        AdColony.addV4VCListener(acListener);
        adColonyAwardListener = acListener;
        staticAdColonyListener = acListener;
    }

    private void initFlurry() {
        // Nothing to set up here; Flurry ads are fetched when the next ad is prepared
    }

    private void prepareNextAd() {
        log.entry();

        watchVideoAction = null;

        // AdColony is tried first, and Flurry only when AdColony has nothing. Since
        // prepareNextFlurryAd always returns true, onNoMoreVideos is reached only while Flurry is
        // disabled, for example after disableFlurry on a failure.
        if ((adColonyEnabled && prepareNextAdColonyAd())
                || (flurryEnabled && prepareNextFlurryAd())) {
            return; // Watch video button is non-empty if we have ads to watch
        }

        onNoMoreVideos();
    }

    private boolean prepareNextAdColonyAd() {
        log.entry();

        boolean result = false;

        // Without zones in the intent, AdColony never offers a video, even when enabled.
        if (adColonyZones == null) {
            return result;
        }

        AdColonyV4VCAd selectedAd = null;
        // Zones are tried in intent order, and the first rewarded zone with an available view
        // wins. With zones a and b, where a has 0 views and b has 2, b is picked.
        for (final String zone : adColonyZones) {
            if (!AdColony.isZoneV4VC(zone)) {
                log.warn("Not paid zone: {}", zone);
                continue;
            }

            //noinspection ObjectAllocationInLoop
            final AdColonyV4VCAd zoneAd = new AdColonyV4VCAd(zone);
            log.debug("Check AdColony zone {}, available={}", zone, zoneAd.getAvailableViews());

            if (canWatchVideoAd(zoneAd)) {
                selectedAd = zoneAd;
                log.debug("Use AdColony zone {}", zone);
                break;
            }
        }

        if (selectedAd != null) {
            final int amount = selectedAd.getRewardAmount();
            // The third format argument is the selected zone's reward amount.
            final String message = String.format(getResourceString("video_ads_watch_video_ad_for_award"),
                                                         highlightStart(),
                                                         HIGHLIGHT_END,
                                                         amount);
            watchVideoButton.setText(prepareButtonText(message));

            // The chosen ad is captured in a final local so that the Runnable plays this zone's ad
            // with the shared finished listener.
            final AdColonyV4VCAd finalAd = selectedAd;
            watchVideoAction = new Runnable() {
                @Override
                public void run() {
                    finalAd.withListener(adColonyVideoFinishedListener).show();
                }
            };

            result = true;
        }

        return result;
    }

    private boolean prepareNextFlurryAd() {
        log.entry();

        // Sets the button text from the intent's fixed reward before any ad arrives, registers a
        // fresh handler as the Flurry listener and starts fetching. The handler doubles as the
        // watch action, so the video plays only once the fetch has succeeded and the user has
        // pressed.
        final int amount = flurryRewardAmount;
        final String message = String.format(getResourceString("video_ads_watch_video_ad_for_award"),
                                                     highlightStart(),
                                                     HIGHLIGHT_END,
                                                     amount);
        watchVideoButton.setText(prepareButtonText(message));

        final FlurryAdHandler handler = new FlurryAdHandler();
        FlurryAds.setAdListener(handler);
        FlurryAds.fetchAd(this, flurryAdSpace, flurryViewGroup, FlurryAdSize.FULLSCREEN);

        watchVideoAction = handler;
        return true; // Always true - we don't know - will check on launching
    }

    private boolean canWatchVideoAd(final AdColonyV4VCAd ad) {
        final int availableViews = ad.getAvailableViews();
        // Zones with zero or fewer available views are skipped.
        return availableViews > 0;
    }

    /**
     * Hides the watch button. If invite is also disabled, the offer wall is launched at once,
     * which closes the screen.
     */
    private void onNoMoreVideos() {
        callbacks.onNoMoreVideoAds();

        watchVideoButton.setVisibility(View.GONE);

        if (!inviteEnabled) {
            launchOfferWall();
        }
    }

    private void launchOfferWall() {
        callbacks.onLaunchingOfferWall();
        finish();
    }

    private void launchInvite() {
        callbacks.onLaunchingInvite();
        finish();
    }

    private void awardCurrency(final String from, final String currency, final int amount) {
        // The message is always logged, but the toast and callback happen only for amounts of zero
        // or more. The currency name is passed straight to the callback.
        final String message = String.format(getResourceString("video_ads_award_received"), amount);
        log.info(message);

        if (amount >= 0) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            callbacks.onAwardCurrency(from, currency, amount);
        }
    }

    private void disableFlurry() {
        log.entry();
        // Once false, prepareNextAd skips Flurry for the rest of this screen's life.
        flurryEnabled = false;
    }

    private int getResourceID(final String name, final String defType) {
        return getResources().getIdentifier(name, defType, getPackageName());
    }

    @SuppressWarnings("HardCodedStringLiteral")
    private String getResourceString(final String name) {
        final Resources resources = getResources();
        return resources.getString(getResourceID(name, "string"));
    }

    private String highlightStart() {
        final int id = getResourceID("video_ads_font_highlighted", "color");
        // Masks off the alpha byte so that only RGB goes into the six hex digits; for example,
        // 0xff3366cc becomes 0x3366cc.
        final int color = getResources().getColor(id) & 0xffffff;

        return String.format(HIGHLIGHT_START, color);
    }

    /**
     * Acts both as the Flurry listener and as watchVideoAction. Three flags gate playback, so the
     * ad is shown only once it has been received, the user has pressed watch, and nothing has
     * failed, in whichever order the first two happen.
     */
    private class FlurryAdHandler implements Runnable, FlurryAdListener {

        private final XLogger log = XLoggerFactory.getXLogger(getClass());

        /**
         * Set by run when the watch button is pressed, whereas fetched is set by a received ad and
         * failed by a fetch or render error.
         */
        private boolean toShow;
        private boolean fetched;
        private boolean failed;
        private String adSpace;

        @Override
        public boolean shouldDisplayAd(final String space, final FlurryAdType flurryAdType) {
            return true;
        }

        @Override
        public void spaceDidReceiveAd(final String space) {
            fetched = true;
            adSpace = space;

            // If the user pressed before the ad arrived, this plays it now.
            tryLaunchVideo(space);
        }

        @Override
        public void spaceDidFailToReceiveAd(final String space) {
            log.error("spaceDidFailToReceiveAd({})", space);

            onFailed(space);
        }

        @Override
        public void onRenderFailed(final String space) {
            log.error("onRenderFailed({})", space);

            onFailed(space);
        }

        @Override
        public void onAdClicked(final String space) {
            // Ignored
        }

        @Override
        public void onAdOpened(final String space) {
            // Ignored
        }

        @Override
        public void onAdClosed(final String space) {
            // Calls the handler's own prepareNextAd, which detaches the listener first.
            prepareNextAd();
        }

        @Override
        public void onApplicationExit(final String space) {
            // Ignored
        }

        @Override
        public void onVideoCompleted(final String space) {
            // Pays the intent's fixed amount when Flurry reports the video as completed.
            awardCurrency(FLURRY_NETWORK_NAME, getResourceString("video_ads_currency_name"), flurryRewardAmount);
        }

        @Override
        public void run() {
            toShow = true;
            // If the ad has not arrived yet, adSpace is null and the flags stop playback;
            // spaceDidReceiveAd then starts it with the received space.
            tryLaunchVideo(adSpace);
        }

        private void onFailed(final String space) {
            // From here on, tryLaunchVideo does nothing for this handler.
            failed = true;

            // Reports the space that failed; adSpace is still null when no ad was received.
            callbacks.onVideoAdFailed(FLURRY_NETWORK_NAME, space);
            disableFlurry();
            prepareNextAd();
        }

        private void prepareNextAd() {
            // Detaches this handler before the outer method chooses again and possibly registers a
            // new Flurry handler.
            FlurryAds.setAdListener(null);
            VideoAdsActivity.this.prepareNextAd();
        }

        private void tryLaunchVideo(final String space) {
            if (!failed && fetched && toShow) {
                callbacks.onStartedWatchingVideo(FLURRY_NETWORK_NAME, space);
                FlurryAds.displayAd(VideoAdsActivity.this, space, flurryViewGroup);
            }
        }
    }

}
