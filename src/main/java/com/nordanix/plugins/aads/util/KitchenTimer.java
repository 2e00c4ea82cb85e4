package com.nordanix.plugins.aads.util;

import android.os.SystemClock;

/**
 * Counts a span of time down, like a kitchen timer: it runs from start until the time has passed
 * or it is cancelled.
 */
public class KitchenTimer {

	private boolean running;
	private long endTime;

	public void start(long ms) {
		endTime = SystemClock.elapsedRealtime() + ms;
		running = true;
	}

	public boolean isRunning() {
		return running && SystemClock.elapsedRealtime() < endTime;
	}

	public void cancel() {
		running = false;
	}

	public void destroy() {
		cancel();
	}
}
