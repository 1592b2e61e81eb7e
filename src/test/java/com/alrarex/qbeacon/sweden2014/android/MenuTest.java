/*
 * Exercises the options menu that the screens share, starting from the tabs activity. Each of four
 * items must be visible and must start its own screen, and that screen's home button must finish
 * it. A second test checks that the action bar's spinner shows and hides as progress events are
 * posted to the app's event bus. Screens.closeAll runs after each test, so no screen outlives its
 * test.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.alrarex.qbeacon.sweden2014.android.AppConstants.LoadingMode;
import com.alrarex.qbeacon.sweden2014.android.activity.ContactUs;
import com.alrarex.qbeacon.sweden2014.android.activity.OurStand;
import com.alrarex.qbeacon.sweden2014.android.activity.Settings;
import com.alrarex.qbeacon.sweden2014.android.activity.TabInterface;
import com.alrarex.qbeacon.sweden2014.android.activity.Terms;
import com.alrarex.qbeacon.sweden2014.android.events.ProgressEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The options menu that the screens share, the up button, and the spinner in the action bar. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void menuOpensStandTermsSettingsAndContactAndHomeGoesBack() {
        TestSupport.signIn("Anna", "Berg", "anna@example.se");
        TabInterface tabs = Screens.start(TabInterface.class);
        Menu menu = new RoboMenu(tabs);
        // The menu is built and then prepared, as before it is shown, and both calls must return
        // true.
        assertTrue(tabs.onCreateOptionsMenu(menu) && tabs.onPrepareOptionsMenu(menu));
        // items and screens are parallel arrays: the item at index i must open the screen at index
        // i, so reordering one means reordering the other.
        int[] items = {R.id.menuOurStand, R.id.menuTerms, R.id.menuSettings, R.id.menuContactUs};
        Class<?>[] screens = {OurStand.class, Terms.class, Settings.class, ContactUs.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(menu.findItem(items[i]).isVisible());
            assertTrue(tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(items[i])));
            // Robolectric records started intents instead of launching them. The test reads the
            // next recorded intent and then builds that screen itself from it.
            Intent intent = shadowOf(tabs).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());

            Activity screen = Screens.start(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent));
            assertFalse(screen.isFinishing());
            if (screen instanceof Terms) {
                assertTrue(Screens.texts(screen.getWindow().getDecorView())
                        .contains(screen.getString(R.string.terms_title)));
            }
            // android.R.id.home is the action bar's up button, and handling it must finish the
            // screen.
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void spinnerFollowsProgressEvents() {
        Terms screen = Screens.start(Terms.class);
        // The spinner is the platform's progress_circular view in the window decor. It is looked
        // up through the system resources, not the app's.
        View spinner = screen.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("progress_circular", "id", "android"));
        // With the second argument false the spinner is shown, and with true it is gone.
        App.getEventBus().post(new ProgressEvent(LoadingMode.SPINNER, false));
        assertEquals(View.VISIBLE, spinner.getVisibility());
        App.getEventBus().post(new ProgressEvent(LoadingMode.SPINNER, true));
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
