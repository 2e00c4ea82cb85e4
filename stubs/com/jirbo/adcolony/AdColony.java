// Stand-in for AdColony's SDK (video ads with V4VC, "videos for virtual currency"). Whoever runs it
// sets each zone with setZone: paid (V4VC) or not, views left and the reward; a shown video
// (AdColonyV4VCAd.show) uses up one view and rewards every V4VC listener added here.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColony {
    static final class Zone {
        final boolean paid;
        int views;
        final int reward;

        Zone(boolean paid, int views, int reward) {
            this.paid = paid;
            this.views = views;
            this.reward = reward;
        }
    }

    private static final Map<String, Zone> zones = new HashMap<>();
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<>();

    public static void setZone(String zoneId, boolean paid, int views, int reward) {
        zones.put(zoneId, new Zone(paid, views, reward));
    }

    static Zone zone(String zoneId) {
        Zone zone = zones.get(zoneId);
        return zone != null ? zone : new Zone(false, 0, 0);
    }

    public static boolean isZoneV4VC(String zoneId) {
        return zone(zoneId).paid;
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.remove(listener);
    }

    public static void resume(Activity activity) {
        // Videos play at once here, so there is nothing to resume
    }

    public static void pause() {
        // Videos play at once here, so there is nothing to pause
    }
}
