/*
 * Opens the contact screen and clicks each of its contact texts in turn, reading the intent that
 * each click asked to start. tap relies on Robolectric recording started activities in order, so
 * each check reads the intent of the click just made. closeAll after the test ends the screens
 * that Screens started.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alrarex.qbeacon.sweden2014.android.activity.ContactUs;
import com.alrarex.qbeacon.sweden2014.android.activity.OurStand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each text of the contact screen starts its own intent. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static Intent tap(ContactUs screen, int id) {
        screen.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns. If the click started nothing it
        // returns null, and the next assertion would throw.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void eachContactTextStartsItsIntent() {
        ContactUs screen = Screens.start(ContactUs.class);

        Intent web = tap(screen, R.id.websiteText);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(screen.getString(R.string.contact_website_full), web.getDataString());

        Intent mail = tap(screen, R.id.emailText);
        // Email and phone go through a chooser, so the intent that does the work is the one in its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        assertEquals("mailto", sendTo.getData().getScheme());
        assertEquals(screen.getString(R.string.contact_email), sendTo.getData().getSchemeSpecificPart());

        Intent call = tap(screen, R.id.phoneText);
        assertEquals(Intent.ACTION_CHOOSER, call.getAction());
        Intent dial = call.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(screen.getString(R.string.contact_phone), dial.getData().getSchemeSpecificPart());

        Intent map = tap(screen, R.id.addressText);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:52.2297,21.0122?q=52.2297,21.0122(Alrarex Poland office)",
                map.getData().toString());

        // The last text opens a screen of the app by its explicit component.
        assertEquals(OurStand.class.getName(), tap(screen, R.id.mwcText).getComponent().getClassName());
    }
}
