/*
 * Common base for the app's screens that sets up the window progress feature, the action bar and
 * optional crash reporting. It ties each screen to the shared event bus and web service for its
 * lifetime. The activity is registered on the bus only between onResume and onPause, so progress
 * events reach only the screen in the foreground, and onDestroy cancels its web requests. It also
 * supplies the shared options menu, which opens the stand, terms, settings and contact screens,
 * and default handling for alert dialog buttons, where the _BACK dialog types leave the screen.
 */
package com.alrarex.qbeacon.sweden2014.android.base;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.Window;

import com.android.volley.Request;
import com.bugsense.trace.BugSenseHandler;
import com.alrarex.qbeacon.sweden2014.android.App;
import com.alrarex.qbeacon.sweden2014.android.AppConstants;
import com.alrarex.qbeacon.sweden2014.android.R;
import com.alrarex.qbeacon.sweden2014.android.activity.ContactUs;
import com.alrarex.qbeacon.sweden2014.android.activity.OurStand;
import com.alrarex.qbeacon.sweden2014.android.activity.Settings;
import com.alrarex.qbeacon.sweden2014.android.activity.Terms;
import com.alrarex.qbeacon.sweden2014.android.events.ActivityResumedEvent;
import com.alrarex.qbeacon.sweden2014.android.events.ProgressEvent;
import com.alrarex.qbeacon.sweden2014.android.view.AlertDialogHolo;
import com.alrarex.qbeacon.sweden2014.android.view.ProgressDialogFragment;

import java.util.Vector;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DialogFragment;

public class BaseActivity extends Activity implements AlertDialogHolo.AlertDialogListener {

    private Vector<Request> pendingRequests = new Vector<Request>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content view is set, or the call throws.
        // This is why subclasses call super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminate(true);

        initActionBar();

        // Crash reporting starts only when the resource string is exactly "true"; any other value
        // leaves it off.
        if (getString(R.string.bugsense_enabled).equals("true")) {
            BugSenseHandler.initAndStartSession(this, getString(R.string.bugsense_api_key));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause means only the foreground activity
        // receives bus events. The resumed event is posted after registration.
        App.getEventBus().register(this);
        App.getEventBus().post(new ActivityResumedEvent());
    }

    @Override
    protected void onPause() {
        App.getEventBus().unregister(this);
        // A progress dialog left open would outlive the unregistration above, because a later
        // progress event could no longer reach this activity.
        ProgressDialogFragment.dismissProgress(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Asks the web service to cancel the requests tied to this activity before it is
        // destroyed.
        App.getWebService().cancelRequests(this);
        super.onDestroy();
    }

    /**
     * *************************** PROGRESS AREA ******************************
     */

    public void onEventMainThread(ProgressEvent progressEvent) {
        switch (progressEvent.getType()) {
            case DIALOG:
                if (progressEvent.isVisible()) {
                    ProgressDialogFragment.dismissProgress(this);
                } else {
                    ProgressDialogFragment.showProgress(this);
                }
                break;
            case SPINNER:
                setProgressBarIndeterminateVisibility(!progressEvent.isVisible());
                break;
        }
    }

    /**
     * *************************** OPTIONS MENU AREA ******************************
     */

    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // The overflow item appears only when the menu has visible items and the device is either
        // pre-Honeycomb or ICS or later with a hardware menu key. For example, API 10 shows it,
        // API 12 never does, and API 16 shows it only when a menu key is present.
        if (menu.hasVisibleItems()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && ViewConfiguration.get(this).hasPermanentMenuKey()))) {
            menu.findItem(R.id.menuOverflow).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true lets the menu show; Settings and Terms override this to hide it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menuOverflow:
                // Opens the menu by simulating a menu key press. Instrumentation's synchronous key
                // sending must not run on the main thread, so it runs on a new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_MENU);
                    }
                }).start();
                break;

            case R.id.menuOurStand:
                startActivity(new Intent(this, OurStand.class));
                break;

            case R.id.menuTerms:
                startActivity(new Intent(this, Terms.class));
                break;

            case R.id.menuSettings:
                startActivity(new Intent(this, Settings.class));
                break;

            case R.id.menuContactUs:
                startActivity(new Intent(this, ContactUs.class));
                break;

            default:
                // Unknown items return false so that the framework or a subclass can handle them.
                consumed = false;
        }

        return consumed;
    }

    /**
     * *************************** MISC AREA ******************************
     */

    @Override
    public void onPositiveClick(DialogFragment dialog, AppConstants.DialogType type, Bundle bundle) {
        // CONFIRMATION and ERROR only close the dialog, while the _BACK types also leave the
        // screen. Any other type is not handled here and its dialog stays open, so TabInterface
        // handles NOTE_DIALOG before delegating.
        switch (type) {
            case CONFIRMATION:
            case ERROR:
                dialog.dismiss();
                break;
            case CONFIRMATION_BACK:
                dialog.dismiss();
                onBackPressed();
                break;
            case ERROR_BACK:
                dialog.dismiss();
                onBackPressed();
                break;
        }
    }

    @Override
    public void onNegativeClick(DialogFragment dialog, AppConstants.DialogType type, Bundle bundle) {
        // Every negative click just dismisses the dialog whatever its type; the cases only group
        // the types.
        switch (type) {
            case CONFIRMATION:
            case ERROR:
                dialog.dismiss();
                break;
            case CONFIRMATION_BACK:
                dialog.dismiss();
                break;
            case ERROR_BACK:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onDialogCancel(DialogFragment dialog, AppConstants.DialogType type, Bundle bundle) {
        // Cancelling a dialog leaves the screen only for ERROR_BACK; every other type takes no
        // action here.
        if (type == AppConstants.DialogType.ERROR_BACK) {
            dialog.dismiss();
            onBackPressed();
        }
    }

    /**
     * Standard navigation is set here, and TabInterface switches to tab mode after calling
     * super.onCreate.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        actionBar.show();
    }

    @Override
    public boolean onSearchRequested() {
        // disable global search
        return false;
    }

    public Vector<Request> getPendingRequests() {
        return pendingRequests;
    }

    protected void setActionBarDisplay() {
        // The up arrow pairs with the android.R.id.home case in onOptionsItemSelected, which maps
        // it to onBackPressed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
    }
}
