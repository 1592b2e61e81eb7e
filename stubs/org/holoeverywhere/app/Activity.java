// Stand-in for HoloEverywhere 2.x's Activity, which is not served: only the members this app calls.
// A support FragmentActivity whose support action bar wraps the framework action bar of the window.
package org.holoeverywhere.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;

public class Activity extends FragmentActivity {

    private ActionBar supportActionBar;

    /**
     * Returns null when the window has no action bar (the theme has none).
     */
    public ActionBar getSupportActionBar() {
        if (supportActionBar == null && getActionBar() != null) {
            supportActionBar = new ActionBar(this);
        }
        return supportActionBar;
    }
}
