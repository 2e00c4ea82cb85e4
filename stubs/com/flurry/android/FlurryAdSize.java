// Stand-in for Flurry's ad sizes; the screen fetches full-screen ads only.
package com.flurry.android;

public enum FlurryAdSize {
    FULLSCREEN
}
