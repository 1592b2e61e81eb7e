/*
 * Robolectric tests of the inquiry tab against a BackendServer that is started before each test
 * and stopped after it. register signs a user in and runs the app's own registration until the
 * confirmed flag is stored, then openTab shows the tabs and selects one. The tests act on the
 * views and wait with TestSupport.idleUntil until dialogShows finds an expected text by walking
 * the view trees of the shown dialogs. lastInquiry reads the server's private list by reflection,
 * so a test can check what actually arrived.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrarex.qbeacon.sweden2014.android.activity.TabInterface;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.backend.BackendServer;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The inquiry tab: the phone field prefilled from the device, the inquiry sent to the backend
 * stand-in, and the dialogs for success, a refusal and a network error.
 */
@RunWith(RobolectricTestRunner.class)
public class InquiryTest {

    /**
     * The email that register signs in with, which is expected in each inquiry sent.
     */
    static final String EMAIL = "anna@example.se";

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // The refusal test stops the server itself and sets this field to null, so it is not
        // stopped a second time.
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void sendsTheInquiryWithTheDevicesNumber() throws Exception {
        register();
        TabInterface tabs = openTab(1);
        // The device number is set after the tab opens but before the first touch, and the field
        // is filled only then.
        shadowOf((TelephonyManager) tabs.getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("+46701234567");
        EditText phone = (EditText) tabs.findViewById(R.id.phoneNumberEditText);
        touch(phone);
        assertEquals("+46701234567", phone.getText().toString());
        // Only the first touch fills the field: what the user typed after it stays.
        phone.setText("08-123 45");
        touch(phone);
        assertEquals("08-123 45", phone.getText().toString());

        ((Spinner) tabs.findViewById(R.id.projectTypeSpinner)).setSelection(2);
        ((EditText) tabs.findViewById(R.id.projectDescriptionEditText)).setText("A game for the fair");
        tabs.findViewById(R.id.sendButton).performClick();
        // Running pending transactions makes the progress fragment added by the click findable
        // right away.
        tabs.getSupportFragmentManager().executePendingTransactions();
        assertNotNull("progress while it runs",
                tabs.getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment"));

        TestSupport.idleUntil(() -> dialogShows(tabs.getString(R.string.alrarex_will_contact_you)));
        JsonObject sent = lastInquiry(backend);
        assertEquals(EMAIL, sent.get("email").getAsString());
        assertEquals("A game for the fair", sent.get("message").getAsString());
        assertEquals("08-123 45", sent.get("phone").getAsString());
        // Spinner position 2 was sent as "Game", so the position maps to that label.
        assertEquals("Game", sent.get("projectType").getAsString());
        // The progress fragment is gone once the answer has arrived.
        assertNull(tabs.getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment"));
    }

    @Test
    public void refusalMissingEmailAndNetworkError() throws Exception {
        register();
        TabInterface tabs = openTab(1);
        View send = tabs.findViewById(R.id.sendButton);

        // The backend refuses an inquiry without a message.
        send.performClick();
        TestSupport.idleUntil(() -> dialogShows(tabs.getString(R.string.error_sending_inquiry)));
        // A null here shows the server stored nothing for the refused inquiry.
        assertNull(lastInquiry(backend));

        // Without a stored email nothing is sent.
        ((EditText) tabs.findViewById(R.id.projectDescriptionEditText)).setText("Hello");
        AppUtils.putStringPreference(AppConstants.EMAIL, "");
        // The count of requests in flight is taken before and after the click, and an equal count
        // shows the click queued nothing.
        int requests = tabs.getPendingRequests().size();
        send.performClick();
        assertEquals(requests, tabs.getPendingRequests().size());

        // With the backend gone the error goes through App.showErrorDialog.
        AppUtils.putStringPreference(AppConstants.EMAIL, EMAIL);
        // Stopped and set to null so that tearDown skips it.
        backend.stop();
        backend = null;
        send.performClick();
        TestSupport.idleUntil(() -> dialogShows(tabs.getString(R.string.network_problem)));
    }

    /** Registers the stored user through the app's own registration call. */
    static void register() throws Exception {
        TestSupport.signIn("Anna", "Berg", EMAIL);
        App.registerUser();
        TestSupport.idleUntil(() -> AppUtils.getBooleanPreference(AppConstants.IS_CONFIRMED, false));
    }

    /** Opens the tabs and selects the tab at the index, as a user does. */
    static TabInterface openTab(int index) {
        TabInterface tabs = Robolectric.buildActivity(TabInterface.class).setup().get();
        // Navigation index 1 is the tab both tests open.
        tabs.getActionBar().setSelectedNavigationItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    static void touch(View view) {
        // A down and an up event at (0,0), with time 0, make the view see one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Whether a dialog that is showing holds the text. */
    static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dialogs that were dismissed, so only the ones still showing
            // count.
            if (dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(View view, String text) {
        // The whole text must be equal; a view that only contains the text does not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The last inquiry that the backend stand-in stored, or null. */
    @SuppressWarnings("unchecked")
    static JsonObject lastInquiry(BackendServer backend) throws Exception {
        Field field = BackendServer.class.getDeclaredField("inquiries");
        field.setAccessible(true);
        List<JsonObject> inquiries = (List<JsonObject>) field.get(backend);
        // Null when nothing was stored; otherwise the last element, which is the one added most
        // recently.
        return inquiries.isEmpty() ? null : inquiries.get(inquiries.size() - 1);
    }
}
