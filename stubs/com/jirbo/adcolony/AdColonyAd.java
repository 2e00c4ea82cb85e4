// Stand-in for AdColony's ad base type, the ad an AdColonyAdListener is told about.
package com.jirbo.adcolony;

public class AdColonyAd {
}
