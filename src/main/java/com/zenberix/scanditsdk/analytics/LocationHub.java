/*
 * Keeps one shared location and passes it to registered listeners, acting as the LocationListener
 * for Android's LocationManager. start() requests updates from the best enabled low-accuracy
 * provider unless a run finished within the last five minutes and a fix is held. onLocationChanged
 * stores each fix, notifies listeners and stops updates once a fix is better than 50 m or 30 s
 * have passed since the run began. getLastKnownLocation compares cached fixes across all enabled
 * providers separately. Instances come from getInstance, which has no synchronization.
 */
package com.zenberix.scanditsdk.analytics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * LocationHub is a facility for retrieving information about current location.
 */
public class LocationHub implements LocationListener {
    private static LocationHub sInstance = null;
    /**
     * Threshold in metres: a fix more accurate than this ends an update run, and cached fixes
     * whose accuracies differ by less than this are compared by time alone.
     */
    private static int DESIRED_ACCURACY = 50;
    // start: the moment when updates were restarted
    // update: the moment of last update
    private long mLastUpdate = 0, mUpdateStart = 0;
    /**
     * mIsActive is set by start(); each stop method acts only when its own flag is set and the
     * other is clear.
     */
    private boolean mIsActive = false, mIsActiveForMap = false;
    private LocationManager mLocationManager;
    private Location mLocation;
    private ArrayList<LocationHubListener> mListeners;
  
    private LocationHub() {
    	mListeners = new ArrayList<LocationHubListener>();
    }
    
    /**
     * Runs only when no location is held, or when the last finished update is more than 300000 ms
     * (five minutes) old and no run is in progress (mUpdateStart 0); e.g. with a stored fix from
     * two minutes ago it does nothing.
     */
    public void start(Context context) {
        long currentTime = System.currentTimeMillis();
    	if ((mLastUpdate < currentTime - 300000 && mUpdateStart == 0) || mLocation == null) {
    		mUpdateStart = currentTime;
            mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_LOW);
            // With enabledOnly true, getBestProvider returns null when no enabled provider fits
            // the criteria.
            String providerName = mLocationManager.getBestProvider(criteria, true);
            if (providerName != null) {
            	mIsActive = true;
            	if (mLocation == null)
            		mLocation = mLocationManager.getLastKnownLocation(providerName);
                // Updates arrive at onLocationChanged no more often than every 5 ms and after at
                // least 5 m of movement.
                mLocationManager.requestLocationUpdates(providerName, 5, 5, this);
            } else {
                // Mark as an update for the last 5 min even though it was not really performed
                // but no location would become available in this case anyway.
                mLastUpdate = currentTime;
            }
    	}
    }
    
    /**
     * discardLocation true also clears the stored fix, so the next start() requests updates
     * regardless of the five-minute window.
     */
    public void stop(boolean discardLocation) {
    	if (mIsActive && !mIsActiveForMap) {
    		mIsActive = false;
    		mLocationManager.removeUpdates(this); 
    		if (discardLocation)
    			mLocation = null;
    	}
    }
    
    /**
     * Removes the listener and the updates only when map tracking is the sole active mode;
     * otherwise the listener stays registered.
     */
    public void stopMapTracking(LocationHubListener listener) {
    	if (mIsActiveForMap && !mIsActive) {
    		mIsActiveForMap = false;
    		mListeners.remove(listener);
    		mLocationManager.removeUpdates(this); 
    	}
    }
    
    public static LocationHub getInstance() {
    	if (sInstance == null) 
    		sInstance = new LocationHub();
    	return sInstance;
    }
    
    public boolean hasLocation() {
    	return (mLocation != null);
    }
    
    /**
     * Reads cached fixes of every enabled provider without starting updates or changing mLocation,
     * and returns null if none has one; the LocationManager is fetched here if start() never ran.
     */
    public Location getLastKnownLocation(Context context) {
    	if (mLocationManager == null)
    		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String p : providers) {
            Location l = mLocationManager.getLastKnownLocation(p);
            if (l == null) {
                continue;
            }
            if (bestLocation == null) {
                bestLocation = l;
                continue;
            }
            // Traces: best 120 m vs candidate 40 m gives 80, so the candidate wins if not older;
            // best 30 m vs 60 m gives -30, within 50 so 0, and the candidate wins if not older;
            // best 10 m vs 80 m gives -70 and the candidate loses even if newer.
            float accuracyDiff = 0;
            if (bestLocation.hasAccuracy() && l.hasAccuracy()) {
                accuracyDiff = bestLocation.getAccuracy() - l.getAccuracy();
                // If accuracies differ within 50m, don't perform any provider comparison
                if (Math.abs(accuracyDiff) < DESIRED_ACCURACY) {
                    accuracyDiff = 0.0f;
                }
            }
            // A newer location is better if it has more accuracy, or is within 50m of the accuracy but is more recent.
            if (l.getTime() - bestLocation.getTime() >= 0 && accuracyDiff >= 0) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }
    
    /**
     * True when either the coarse or the fine location permission is granted to this package.
     */
    public boolean isLocationPermissionGranted(Context context) {
    	PackageManager pm = context.getPackageManager();
    	int coarsePermission = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
    	int finePermission = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());
    	return coarsePermission == PackageManager.PERMISSION_GRANTED || finePermission == PackageManager.PERMISSION_GRANTED;
    }
    
	@Override
	public void onLocationChanged(Location location) {
        long currentTime = System.currentTimeMillis();
        // A fix arriving while neither mode is active is not stored, but it can still end the run
        // below.
        if (mIsActive || mIsActiveForMap) {
			mLocation = location;
			notifyListeners();
        }
        // Recording mLastUpdate opens the five-minute window that start() checks; stop(false)
        // keeps the fix just stored.
        if ((location.hasAccuracy() && location.getAccuracy() < DESIRED_ACCURACY) ||
        	(currentTime - mUpdateStart > 30000)) {
        	mLastUpdate = currentTime;
        	mUpdateStart = 0;
        	stop(false);
        }
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * Each listener receives the current stored fix, in list order.
	 */
	private void notifyListeners() {
		for (LocationHubListener listener : mListeners) {
			listener.onLocationUpdate(mLocation);
		}
	}
}
