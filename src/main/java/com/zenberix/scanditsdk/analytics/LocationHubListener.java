package com.zenberix.scanditsdk.analytics;

import android.location.Location;

/**
 * Is told of each new location the LocationHub receives.
 */
public interface LocationHubListener {

	/**
	 * Called with each location the hub receives; the listener returns nothing to the hub.
	 */
	public void onLocationUpdate(Location location);
}
