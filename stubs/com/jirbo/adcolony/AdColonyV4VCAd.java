// Stand-in for AdColony's V4VC video ad of one zone. The video plays at once on show(): the listener
// hears it started, the view is used up, every V4VC listener gets the zone's reward, and the
// listener hears the attempt finished (with no view left, only the last).
package com.jirbo.adcolony;

import java.util.ArrayList;

public class AdColonyV4VCAd extends AdColonyAd {
    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    public int getAvailableViews() {
        return AdColony.zone(zoneId).views;
    }

    public int getRewardAmount() {
        return AdColony.zone(zoneId).reward;
    }

    public void show() {
        AdColony.Zone zone = AdColony.zone(zoneId);
        if (zone.views > 0) {
            listener.onAdColonyAdStarted(this);
            zone.views--;
            AdColonyV4VCReward reward = new AdColonyV4VCReward(zone.paid, zone.reward);
            for (AdColonyV4VCListener v4vcListener : new ArrayList<>(AdColony.v4vcListeners)) {
                v4vcListener.onAdColonyV4VCReward(reward);
            }
        }
        listener.onAdColonyAdAttemptFinished(this);
    }
}
