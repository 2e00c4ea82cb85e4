package com.nordanix.plugins.aads;

import android.app.Activity;

/**
 * What the game hands to {@link Advertising}: the platform it runs on.
 */
public interface AAdsPlatformEnvironment {

    /**
     * @return The game's current activity.
     */
    Activity getCurrentActivity();
}
