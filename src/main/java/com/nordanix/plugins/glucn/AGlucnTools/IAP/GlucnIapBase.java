/*
 * Defines what each payment SDK adapter must provide: setup and teardown against the game
 * activity, starting a purchase, and exit, sound and more-games hooks. Subclasses report purchase
 * outcomes through BuyComplete, which hands them to GlucnIapManager for its listeners.
 */
package com.nordanix.plugins.glucn.AGlucnTools.IAP;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

public abstract class GlucnIapBase {
	/**
	 * Built from the Unity activity's main looper when the class loads, so
	 * UnityPlayer.currentActivity must already be set by then.
	 */
	public static Handler handler = new Handler(UnityPlayer.currentActivity.getMainLooper());
	protected final Bundle bundle = new Bundle();

	public abstract String GetSdkName();

	public abstract boolean IsSdkRequiresExtraData();

	public abstract void Init(Activity gameActivity);

	public abstract void UnInit(Activity gameActivity);

	public abstract void BuyProduct(Activity gameActivity, String productId,
			String productName, String[] payload);

	public abstract boolean SdkIsExitSupported();

	public abstract boolean SdkIsSoundEnabled();

	public abstract void SdkViewMoreGame(Activity gameActivity);

	public abstract void SdkExitGame(Activity gameActivity);

	public void SetExtra(String key, String value) {
		bundle.putString(key, value);
	}

	public Bundle GetExtra() {
		// Returns a copy, so callers can change the result without touching the values stored by
		// SetExtra.
		return new Bundle(bundle);
	}

	protected void BuyComplete(int code, String productId) {
		GlucnIapManager.OnPurchaseResult(code, productId);
	}
}
