// Stand-in for Flurry's ad types, named in FlurryAdListener.shouldDisplayAd; this stand-in never asks
// it, so it holds no type.
package com.flurry.android;

public enum FlurryAdType {
}
