/*
 * Routes the game's ad requests to network-specific code. create reads placement lists from
 * properties into a placement-to-network map. The constructor turns that map into presenter
 * objects, and init registers a local broadcast receiver so that an ACTION_LAUNCH_OFFER_WALL
 * broadcast reaches launchOfferWall. showInterstitial looks up the presenter for a placement and
 * falls back to the PlayHaven-and-Chartboost presenter, while launchOfferWall dispatches on the
 * configured offer wall network. Call init after construction, and call destroy to unregister the
 * same receiver instance.
 */
package com.nordanix.plugins.aads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.nordanix.plugins.aads.chartboost.ChartboostGlu;
import com.nordanix.plugins.aads.facebook.FacebookAds;
import com.nordanix.plugins.aads.playhaven.PlayHavenGlu;
import com.nordanix.plugins.aads.tapjoy.TapjoyGlu;
import com.nordanix.plugins.aads.util.LocalBroadcastManagerUtil;
import com.nordanix.plugins.aads.util.StringUtils;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Manages two subsystems: offer walls and interstitials.
 * <p>
 * Offer walls can be launched by using {@link #launchOfferWall()} or by
 * broadcasting {@link #ACTION_LAUNCH_OFFER_WALL}.
 * <p>
 * Each interstitial placement is mapped to a network: "playhaven", "tapjoy"
 * or "facebook". When an interstitial is shown you only need to know its
 * placement and not the network. Placements without a mapping are shown
 * through PlayHaven and Chartboost.
 */
public class Advertising {

    /**
     * Local broadcast action that the receiver registered in init turns into a launchOfferWall
     * call.
     */
    public static final String ACTION_LAUNCH_OFFER_WALL = "com.nordanix.plugins.aads.LAUNCH_OFFER_WALL";

    private static final String PLUGIN_FACEBOOK = "facebook";
    private static final String PLUGIN_TAPJOY = "tapjoy";
    private static final String PLUGIN_SPONSORPAY = "sponsorpay";
    private static final String PLUGIN_PLAYHAVEN = "playhaven";

    private final XLogger _log = XLoggerFactory.getXLogger( this.getClass() );

    private final AAdsPlatformEnvironment _platformEnvironment;
    /**
     * Network name for offer walls; launchOfferWall accepts only tapjoy and sponsorpay, and any
     * other value throws there rather than at construction.
     */
    private final String _offerWallAdvertizer;
    private final BroadcastReceiver _broadcastReceiver;
    /**
     * Maps each placement name to its presenter; placements on the same network share one
     * presenter instance.
     */
    private final Map<String, InterstitialPresenter> _interstitialPresenters;
    private final InterstitialPresenter _defaultInterstitialPresenter;

    // ===
    // OFFERWALLS
    // ===
    /**
     * Creates an instance.
     * 
     * @param platformEnvironment
     *            The platform environment.
     * @param callbacks
     *            Callbacks.
     * @param properties
     *            Properties.
     * @param debug
     *            Debug flag.
     */
    public static Advertising create(AAdsPlatformEnvironment platformEnvironment, Callbacks callbacks,
            Properties properties, boolean debug) {

        // Tapjoy is the offer wall network when the property is absent.
        String advertizer = properties.getProperty("OFFER_WALL_ADVERTIZER", PLUGIN_TAPJOY);
        Map<String, String> interstitials = new HashMap<>();

        // Tapjoy placements
        {
            String tapjoyName = properties.getProperty("TAPJOY_SUPPORTED_PLACEMENTS", "");
            for (final String name : StringUtils.parseList(tapjoyName)) {
                interstitials.put(name, PLUGIN_TAPJOY);
            }
        }

        // Facebook Audience Network placements
        {
            String facebookName = properties.getProperty("AADS_ADVERTISING_FACEBOOK_SUPPORTED_PLACEMENTS", "");
            for (final String name : StringUtils.parseList(facebookName)) {
                // This loop runs after the Tapjoy loop, so a placement listed for both networks
                // ends up mapped to facebook.
                interstitials.put(name, PLUGIN_FACEBOOK);
            }
        }

        Advertising ret = new Advertising(platformEnvironment, advertizer, interstitials);
        // create always calls init, so a receiver is registered before the instance is returned;
        // callers that use the constructor directly must call init themselves.
        ret.init();
        return ret;
    }

    /**
     * Creates an instance
     */
    public Advertising(AAdsPlatformEnvironment platformEnvironment, String offerWallAdvertizer,
            Map<String, String> interstitials) {
        super();
        _log.entry(platformEnvironment, offerWallAdvertizer);
        _platformEnvironment = Preconditions.checkNotNull(platformEnvironment, "platformEnvironment == null");
        _offerWallAdvertizer = Preconditions.checkNotNull(offerWallAdvertizer, "offerWallAdvertizer == null");
        Preconditions.checkNotNull(interstitials, "interstitials == null");

        _broadcastReceiver = new AdvertisingBroadcastReceiver();
        _interstitialPresenters = new HashMap<>();

        // One presenter of each kind is built even if no placement maps to it, and the
        // PlayHaven-Chartboost one doubles as the fallback.
        InterstitialPresenter phCb = new PlayHavenChartboostInterstitialPresenter();
        InterstitialPresenter tapjoy = new TapjoyInterstitialPresenter();
        InterstitialPresenter fb = new FacebookInterstitialPresenter(_platformEnvironment);

        _defaultInterstitialPresenter = phCb;

        for (Map.Entry<String, String> kv : interstitials.entrySet()) {
            String network = kv.getValue();
            // create only produces tapjoy and facebook values, so this branch is reached only when
            // callers pass their own map; a placement mapped to playhaven then behaves like an
            // unmapped one.
            if (Objects.equal(network, PLUGIN_PLAYHAVEN)) {
                _interstitialPresenters.put(kv.getKey(), _defaultInterstitialPresenter);
            } else if (Objects.equal(network, PLUGIN_TAPJOY)) {
                _interstitialPresenters.put(kv.getKey(), tapjoy);
            } else if (Objects.equal(network, PLUGIN_FACEBOOK)) {
                _interstitialPresenters.put(kv.getKey(), fb);
            } else {
                // Any other value, including null, fails the whole construction; for example, a
                // map {x: "other"} throws with the message Unknown network 'other'.
                String m = String.format("Unknown network '%s'", network);
                throw new IllegalArgumentException(m);
            }
        }
    }

    public void init() {
        _log.entry();

        // Registration uses the activity that is current at call time, and destroy looks up the
        // current activity again, so both should run while the same activity is current.
        LocalBroadcastManagerUtil.unregisterAll(_platformEnvironment.getCurrentActivity());
        LocalBroadcastManagerUtil.registerReceiver(_platformEnvironment.getCurrentActivity(), _broadcastReceiver, new IntentFilter(ACTION_LAUNCH_OFFER_WALL));
    }

    public void destroy() {
        _log.entry();

        LocalBroadcastManagerUtil.unregisterReceiver(_platformEnvironment.getCurrentActivity(), _broadcastReceiver);
    }

    /**
     * Launch the offer wall.
     */
    public void launchOfferWall() {
        _log.entry();

        if (Objects.equal(_offerWallAdvertizer, PLUGIN_TAPJOY)) {
            TapjoyGlu.launch();
        } else if (Objects.equal(_offerWallAdvertizer, PLUGIN_SPONSORPAY)) {
            // Sent synchronously through sendBroadcast; whatever listens for this action handles
            // the sponsorpay offer wall.
            sendBroadcast("com.nordanix.plugins.aads.sponsorpay.LAUNCH_OFFER_WALL");
        } else {
            // The network is only checked here, so a bad OFFER_WALL_ADVERTIZER value surfaces on
            // the first launch, including one triggered by the broadcast.
            String m = String.format("Unsupported offer wall type '%s'. Check properties", _offerWallAdvertizer);
            throw new UnsupportedOperationException(m);
        }
    }

    // ===
    // INTERSTITIALS
    // ===
    public void showInterstitial(String placement) {
        _log.entry(placement);

        // An unmapped placement, for example "x" with no property listing it, goes to the default
        // presenter and is offered to PlayHaven and Chartboost.
        InterstitialPresenter presenter = _interstitialPresenters.get(placement);
        if (presenter == null) {
            presenter = _defaultInterstitialPresenter;
        }

        presenter.show(placement);
    }

    // ===

    public interface Callbacks {

    }

    private void sendBroadcast(String action) {
        Context context = _platformEnvironment.getCurrentActivity();
        // sendBroadcastSync runs matching local receivers before returning, so the dispatch
        // completes on the calling thread.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(action));
    }

    // ====
    // NESTED CLASSES
    // ===
    private class AdvertisingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            _log.entry(context, intent);

            // Only this action triggers launchOfferWall; any other intent reaching the receiver is
            // ignored.
            if (Objects.equal(intent.getAction(), ACTION_LAUNCH_OFFER_WALL)) {
                launchOfferWall();
            }
        }
    }

    private interface InterstitialPresenter {
        void show(String placement);

    }

    private static class FacebookInterstitialPresenter implements InterstitialPresenter {
        private final AAdsPlatformEnvironment _platformEnvironment;

        public FacebookInterstitialPresenter(AAdsPlatformEnvironment platformEnvironment) {
            super();
            _platformEnvironment = platformEnvironment;
        }

        @Override
        public void show(String placement) {
            FacebookAds.broadcastShow(_platformEnvironment.getCurrentActivity(), placement);
        }
    }

    private static class TapjoyInterstitialPresenter implements InterstitialPresenter {
        @Override
        public void show(String placement) {
            TapjoyGlu.show(placement);
        }
    }

    private static class PlayHavenChartboostInterstitialPresenter implements InterstitialPresenter {
        @Override
        public void show(String placement) {
            // Both networks are asked to show the same placement, PlayHaven first.
            PlayHavenGlu.show(placement);
            ChartboostGlu.show(placement);
        }
    }

}
