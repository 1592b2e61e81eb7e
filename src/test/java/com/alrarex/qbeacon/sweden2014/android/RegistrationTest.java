/*
 * Exercises the registration screen against a backend started fresh for each test, which is
 * stopped only after every screen the test opened has been closed. The tests drive the form
 * through field(), which looks up an EditText and sets its text, then click submit. They check the
 * saved preferences, the error on each field, the dialogs found by their text and the next
 * activity started. The server's confirmation arrives later on the main looper, so waits for it go
 * through TestSupport.idleUntil.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.alrarex.qbeacon.sweden2014.android.activity.RegistrationScreen;
import com.alrarex.qbeacon.sweden2014.android.activity.TabInterface;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher: the registration form, its checks, the server's confirmation and the way on. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Holds the backend started before each test so that the tear-down can stop that same
     * instance.
     */
    private BackendServer server;

    @Before
    public void startBackend() {
        // The backend is listening before any screen starts, so a submitted registration has an
        // endpoint to reach.
        server = TestSupport.startBackend();
    }

    @After
    public void stopBackend() {
        // Screens are closed before the server stops, so no resumed screen from this test is still
        // on the event bus when the next test starts.
        Screens.closeAll();
        server.stop();
    }

    /**
     * Returns the field so that a test can read its error later; the cast fails with a
     * ClassCastException if the id names a view that is not an EditText.
     */
    private static EditText field(RegistrationScreen screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        field.setText(text);
        return field;
    }

    @Test
    public void registrationIsSavedConfirmedByTheServerAndOpensTheTabs() throws Exception {
        RegistrationScreen screen = Screens.start(RegistrationScreen.class);
        field(screen, R.id.editTextName, "Anna");
        field(screen, R.id.editTextSurname, "Berg");
        // The email is padded with spaces, and the saved value checked below has none, so the
        // screen trims input before storing it.
        field(screen, R.id.editTextEmail, " anna@example.se ");
        // Ticking the terms box is required; without it submit shows the must_accept_terms dialog
        // instead, as the last test shows.
        screen.findViewById(R.id.checkBoxAcceptTerms).performClick();
        screen.findViewById(R.id.buttonSubmit).performClick();

        // Name, surname and email are already stored when submit returns, while the confirmation
        // flag comes later from the server and has to be waited for.
        assertEquals("Anna", AppUtils.getStringPreference(AppConstants.NAME, null));
        assertEquals("Berg", AppUtils.getStringPreference(AppConstants.SURNAME, null));
        assertEquals("anna@example.se", AppUtils.getStringPreference(AppConstants.EMAIL, null));
        TestSupport.idleUntil(() -> AppUtils.getBooleanPreference(AppConstants.IS_CONFIRMED, false));

        // The tabs screen is checked only after OK in the success dialog has been clicked.
        Screens.click(Screens.dialog(R.string.registration_success), R.string.ok);
        assertEquals(TabInterface.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registeredUserGoesStraightToTheTabs() {
        // signIn stores the same three preferences that registration stores, so the launcher skips
        // the form and starts the tabs during its own start-up.
        TestSupport.signIn("Anna", "Berg", "anna@example.se");
        RegistrationScreen screen = Screens.start(RegistrationScreen.class);
        assertEquals(TabInterface.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachMissingOrWrongFieldIsMarkedAndTermsMustBeAccepted() throws Exception {
        RegistrationScreen screen = Screens.start(RegistrationScreen.class);
        String required = screen.getString(R.string.field_required);
        // A single space is reported as missing, so the check trims before testing for an empty
        // value.
        EditText name = field(screen, R.id.editTextName, " ");
        screen.findViewById(R.id.buttonSubmit).performClick();
        // getError returns a CharSequence; String.valueOf turns a missing error into "null", which
        // fails the comparison instead of throwing.
        assertEquals(required, String.valueOf(name.getError()));

        // Each step fills in the field that was just checked before emptying the next one, so only
        // one error is in play at a time, in the order name, surname, email.
        field(screen, R.id.editTextName, "Anna");
        EditText surname = field(screen, R.id.editTextSurname, "");
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(required, String.valueOf(surname.getError()));

        field(screen, R.id.editTextSurname, "Berg");
        EditText email = field(screen, R.id.editTextEmail, "");
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(required, String.valueOf(email.getError()));

        // An address without a dot after the @ is not empty, so it gets the enter_valid_email
        // error rather than field_required.
        field(screen, R.id.editTextEmail, "anna@example");
        screen.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(screen.getString(R.string.enter_valid_email), String.valueOf(email.getError()));

        field(screen, R.id.editTextEmail, "anna@example.se");
        screen.findViewById(R.id.buttonSubmit).performClick();
        // With valid fields but the terms not accepted, only the terms dialog appears: no success
        // dialog and no stored user.
        TestSupport.idleUntil(() -> Screens.dialog(R.string.must_accept_terms) != null);
        assertNull(Screens.dialog(R.string.registration_success));
        assertFalse(App.isLoggedIn());

        // Dismissing the terms dialog leaves the user on the form, with no screen started and the
        // launcher not finishing.
        Screens.click(Screens.dialog(R.string.must_accept_terms), R.string.ok);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(Screens.dialog(R.string.must_accept_terms));
        assertFalse(screen.isFinishing());
    }
}
