/*
 * Turns an SDK name into an adapter instance by reflection, and passes purchase and exit events on
 * to every registered listener. Adapters call OnPurchaseResult, directly or through
 * GlucnIapBase.BuyComplete, and OnSdkExitConfirmed. Both walk the shared listener list under its
 * lock, the same lock RegisterIapListener takes, so registration and delivery never overlap.
 */
package com.nordanix.plugins.glucn.AGlucnTools.IAP;

import com.nordanix.plugins.glucn.AGlucnTools.Utils.Debug;
import com.nordanix.plugins.glucn.AGlucnTools.Utils.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class GlucnIapManager {
	/**
	 * Both placeholders take the upper-cased SDK name. For example, "Tencent" gives
	 * com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.TENCENT.GlucnIap_TENCENT.
	 */
	private static final String ClassNameTemplate = "com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.%s.GlucnIap_%s";
	/**
	 * Shared by all callers. Each listener appears once, because RegisterIapListener skips any
	 * listener the list already contains by equals.
	 */
	private static final ArrayList<IGlucnIapListener> iapListeners = new ArrayList<IGlucnIapListener>();

	/**
	 * Codes handed to listeners: zero is success, and negative values are a cancel or a failure.
	 */
	public static final int IAP_RESULT_CANCELLED = -1;
	public static final int IAP_RESULT_FAILED = -2;
	public static final int IAP_RESULT_SUCCESS = 0;

	public static void RegisterIapListener(IGlucnIapListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}

		synchronized (iapListeners) {
			if (!iapListeners.contains(listener)) {
				iapListeners.add(listener);
			}
		}
	}

	/**
	 * Listeners run on the caller's thread while the list lock is held. A listener must not
	 * register a new listener from inside this call, because adding to the list during the
	 * for-each loop throws ConcurrentModificationException.
	 */
	synchronized public static void OnPurchaseResult(int result, String productId) {
		synchronized (iapListeners) {
			// With no listeners the result is only logged and dropped. Nothing keeps it for a
			// later registration.
			if (iapListeners.size() == 0) {
				Debug.w("GlucnIapManager.OnPurchaseResult: No listener registered. This should never get hit.");
			}

			for (IGlucnIapListener listener : iapListeners) {
				listener.OnPurchaseResult(result, productId);
			}
		}
	}

	synchronized public static void OnSdkExitConfirmed() {
		synchronized (iapListeners) {
			if (iapListeners.size() == 0) {
				Debug.w("GlucnIapManager.OnSdkExitConfirmed: No listener registered. This should never get hit.");
			}

			for (IGlucnIapListener listener : iapListeners) {
				listener.OnSdkExitConfirmed();
			}
		}
	}

	/**
	 * Returns null for a null or empty name, for any reflection failure caught below, or when the
	 * class is not a GlucnIapBase, and logs each failure. newInstance needs the class to have an
	 * accessible no-argument constructor.
	 */
	public static GlucnIapBase CreateInstance(String SdkName) {
		if (StringUtils.IsNullOrEmpty(SdkName)) {
			return null;
		}

		// Locale.US keeps upper-casing the same on every device. Under a Turkish default locale,
		// 'i' would become a dotted capital and the class name would not match.
		SdkName = SdkName.toUpperCase(Locale.US);
		String className = String.format(ClassNameTemplate, SdkName, SdkName);
		GlucnIapBase iapInstance = null;

		try {
			// forName also runs the class's static initializers. A failure there arrives as
			// ExceptionInInitializerError, which the LinkageError catch below handles.
			final Class<?> clsImpl = Class.forName(className);
			final Object objImpl = clsImpl.newInstance();

			if (objImpl instanceof GlucnIapBase) {
				iapInstance = (GlucnIapBase) objImpl;
			} else {
				Debug.w("GlucnIapManager.CreateInstance: Create IAP instance failed. Instance does not derive from GlucnIapBase.");
			}
		} catch (ClassNotFoundException e) {
			Debug.w("GlucnIapManager.CreateInstance: Create IAP instance failed. Detail: "
					+ e.toString());
		} catch (LinkageError e) {
			Debug.w("GlucnIapManager.CreateInstance: Create IAP instance failed. Detail: "
					+ e.toString());
		} catch (IllegalAccessException e) {
			Debug.w("GlucnIapManager.CreateInstance: Create IAP instance failed. Detail: "
					+ e.toString());
		} catch (InstantiationException e) {
			Debug.w("GlucnIapManager.CreateInstance: Create IAP instance failed. Detail: "
					+ e.toString());
		}

		return iapInstance;
	}
}
