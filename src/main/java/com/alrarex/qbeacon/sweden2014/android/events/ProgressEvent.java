/*
 * Event telling the foreground activity which loading indicator to act on, a progress dialog or
 * the action bar spinner, and a visibility flag. BaseActivity reads both values, which are fixed
 * at construction.
 */
package com.alrarex.qbeacon.sweden2014.android.events;

import com.alrarex.qbeacon.sweden2014.android.AppConstants;

public class ProgressEvent {
    private AppConstants.LoadingMode type;
    private boolean visible;

    public ProgressEvent(AppConstants.LoadingMode type, boolean visible) {
        this.type = type;
        this.visible = visible;
    }

    public AppConstants.LoadingMode getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }
}
