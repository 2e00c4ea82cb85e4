/*
 * Registers and unregisters receivers with the app-local broadcast manager, recording each one in
 * a shared static set so that unregisterAll can later remove every receiver still recorded. All
 * four methods synchronize on the class, so recording and registering happen together.
 */
package com.nordanix.plugins.aads.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class LocalBroadcastManagerUtil {

	/**
	 * Only the keys matter, and values are always null. Weak keys let the map drop a receiver once
	 * nothing else references it.
	 */
	private static final Map<BroadcastReceiver, Object> sReceivers = new WeakHashMap<BroadcastReceiver, Object>();

	private static final XLogger sLog = XLoggerFactory.getXLogger(LocalBroadcastManagerUtil.class);

	private LocalBroadcastManagerUtil() {
	}

	/**
	 * Anything still recorded was registered through this class and never unregistered, hence the
	 * debug note. Clearing afterwards leaves the set empty for the next registrations.
	 */
	public static synchronized void unregisterAll(Context context) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		for (BroadcastReceiver receiver : sReceivers.keySet()) {
			sLog.debug("Unregistering {} - leaked?", receiver);
			manager.unregisterReceiver(receiver);
		}

		sReceivers.clear();
	}

	public static synchronized void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		sReceivers.put(receiver, null);
		manager.registerReceiver(receiver, filter);
	}

	public static synchronized void registerReceiver(Context context, BroadcastReceiver receiver,
			List<IntentFilter> filters) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		sReceivers.put(receiver, null);
		for (IntentFilter filter : filters) {
			manager.registerReceiver(receiver, filter);
		}
	}

	public static synchronized void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		sReceivers.remove(receiver);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}
}
