package com.alrarex.qbeacon.sweden2014.android.util;

import android.os.Looper;

/**
 * Thread checks.
 */
public class ThreadUtils {

	/**
	 * Throws an IllegalStateException unless called on the main thread.
	 */
	public static void ensureMainThread() {
		// A thread with no looper gets null here, which also fails the check.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Must be called on the main thread");
		}
	}
}
