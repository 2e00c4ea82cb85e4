// Stand-in for AdColony's V4VC reward listener, added with AdColony.addV4VCListener.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
