/*
 * Callbacks through which GlucnIapManager delivers purchase results and exit confirmations.
 */
package com.nordanix.plugins.glucn.AGlucnTools.IAP;

public interface IGlucnIapListener {
	public void OnPurchaseResult(int resultCode, String productId);
	public void OnSdkExitConfirmed();
}
