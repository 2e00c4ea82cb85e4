// Stand-in for Flurry's ad listener, set with FlurryAds.setAdListener.
package com.flurry.android;

/**
 * Listener FlurryAds calls; only four of these methods are called here.
 */
public interface FlurryAdListener {
    boolean shouldDisplayAd(String adSpace, FlurryAdType type);

    void spaceDidReceiveAd(String adSpace);

    void spaceDidFailToReceiveAd(String adSpace);

    void onRenderFailed(String adSpace);

    void onAdClicked(String adSpace);

    void onAdOpened(String adSpace);

    void onAdClosed(String adSpace);

    void onApplicationExit(String adSpace);

    void onVideoCompleted(String adSpace);
}
