// Stand-in for the PlayHaven ad network's glue: it shows no ad, it logs (android.util.Log, tag
// "PlayHaven") each placement it was asked to show.
package com.nordanix.plugins.aads.playhaven;

import android.util.Log;

public class PlayHavenGlu {
    private static final String TAG = "PlayHaven";

    public static void show(String placement) {
        Log.i(TAG, "show placement " + placement);
    }
}
