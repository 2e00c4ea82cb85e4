// Stand-in for Flurry's ad SDK (FlurryAds). Whoever runs it names the ad spaces that receive an ad
// (fillAdSpace). fetchAd answers the listener later on the main looper, as a network answer
// would: received, or failed for a space with no ad; displayAd plays the video at once: completed,
// then closed.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class FlurryAds {
    private static final Set<String> filledAdSpaces = new HashSet<>();
    private static FlurryAdListener listener;

    public static void fillAdSpace(String adSpace) {
        filledAdSpaces.add(adSpace);
    }

    public static void setAdListener(FlurryAdListener adListener) {
        listener = adListener;
    }

    public static void fetchAd(Context context, final String adSpace, ViewGroup viewGroup, FlurryAdSize size) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (filledAdSpaces.contains(adSpace)) {
                listener.spaceDidReceiveAd(adSpace);
            } else {
                listener.spaceDidFailToReceiveAd(adSpace);
            }
        });
    }

    public static void displayAd(Context context, String adSpace, ViewGroup viewGroup) {
        FlurryAdListener adListener = listener;
        adListener.onVideoCompleted(adSpace);
        adListener.onAdClosed(adSpace);
    }
}
