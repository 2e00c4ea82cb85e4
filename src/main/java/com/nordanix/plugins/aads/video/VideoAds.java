package com.nordanix.plugins.aads.video;

/**
 * Holds the game's callbacks for the video-ads screen; the game sets them before it starts
 * VideoAdsActivity.
 */
public class VideoAds {

    public interface Callbacks {
        void onCloseVideoAds();

        void onNoMoreVideoAds();

        void onLaunchingOfferWall();

        void onLaunchingInvite();

        void onAwardCurrency(String from, String currency, int amount);

        void onVideoAdFailed(String network, String adSpace);

        void onStartedWatchingVideo(String network, String adSpace);
    }

    private static Callbacks callbacks;

    private VideoAds() {
    }

    public static Callbacks getCallbacks() {
        return callbacks;
    }

    public static void setCallbacks(final Callbacks callbacks) {
        VideoAds.callbacks = callbacks;
    }
}
