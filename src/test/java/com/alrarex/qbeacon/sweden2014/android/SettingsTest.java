/*
 * Tests the settings screen against a fresh backend, with a user stored locally before each test
 * whose names fill the form. submit() starts a new Settings screen, types both names and clicks
 * submit, then returns the screen so that a test can inspect it. Results are read from the saved
 * preferences, the field errors, dialogs found by their text, the progress fragment and the
 * screen's pending requests. Answers from the server are awaited with TestSupport.idleUntil. The
 * tear-down closes every started screen before stopping whichever server is current.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alrarex.qbeacon.sweden2014.android.AppConstants.LoadingMode;
import com.alrarex.qbeacon.sweden2014.android.activity.Settings;
import com.alrarex.qbeacon.sweden2014.android.events.ProgressEvent;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen: the saved names, their checks, and the update sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Reassigned in the network test after the first server is stopped, so the tear-down stops the
     * replacement.
     */
    private BackendServer server;

    @Before
    public void startBackend() {
        server = TestSupport.startBackend();
        // signIn only writes preferences; the server learns of the user only through
        // App.registerUser, and the rejection test relies on that.
        TestSupport.signIn("Anna", "Berg", "anna@example.se");
    }

    @After
    public void stopBackend() {
        Screens.closeAll();
        server.stop();
    }

    /**
     * Each call starts a new screen through Screens, so closeAll destroys it after the test.
     */
    private static Settings submit(String name, String surname) {
        Settings settings = Screens.start(Settings.class);
        ((EditText) settings.findViewById(R.id.editTextName)).setText(name);
        ((EditText) settings.findViewById(R.id.editTextSurname)).setText(surname);
        settings.findViewById(R.id.buttonSubmit).performClick();
        return settings;
    }

    @Test
    public void changedNamesAreSentSavedAndConfirmedWithProgressWhileTheyGo() throws Exception {
        // Registering first and waiting for the confirmation flag makes the server know the user,
        // so the later update is accepted rather than refused.
        App.registerUser();
        TestSupport.idleUntil(() -> AppUtils.getBooleanPreference(AppConstants.IS_CONFIRMED, false));
        Settings settings = Screens.start(Settings.class);
        EditText name = (EditText) settings.findViewById(R.id.editTextName);
        assertEquals("Anna", name.getText().toString());
        assertEquals("Berg", ((EditText) settings.findViewById(R.id.editTextSurname)).getText().toString());

        name.setText("Annika");
        settings.findViewById(R.id.buttonSubmit).performClick();
        // The progress fragment is added by a fragment transaction; running the pending
        // transactions now makes findFragmentByTag see it instead of returning null.
        settings.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment"));

        // The order is: success dialog shown, then the progress fragment removed.
        TestSupport.idleUntil(() -> Screens.dialog(R.string.update_user_data_success) != null);
        TestSupport.idleUntil(() -> settings.getSupportFragmentManager()
                .findFragmentByTag("progress_dialog_fragment") == null);
        // Only the changed first name is saved, and the surname keeps its stored value.
        assertEquals("Annika", AppUtils.getStringPreference(AppConstants.NAME, null));
        assertEquals("Berg", AppUtils.getStringPreference(AppConstants.SURNAME, null));
    }

    @Test
    public void emptyNamesAreMarkedAndUnchangedNamesSendNothing() throws Exception {
        Settings settings = submit(" ", "Berg");
        String required = settings.getString(R.string.field_required);
        EditText name = (EditText) settings.findViewById(R.id.editTextName);
        EditText surname = (EditText) settings.findViewById(R.id.editTextSurname);
        assertEquals(required, String.valueOf(name.getError()));

        name.setText("Anna");
        surname.setText("");
        settings.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(required, String.valueOf(surname.getError()));

        // " Berg " trims to the stored "Berg" and the name equals the stored "Anna", so nothing
        // differs: a no_data_changed dialog appears and no request is queued.
        surname.setText(" Berg ");
        settings.findViewById(R.id.buttonSubmit).performClick();
        TestSupport.idleUntil(() -> Screens.dialog(R.string.no_data_changed) != null);
        // The error set on the name by the first submit is gone once the name is valid again.
        assertNull(name.getError());
        assertTrue(settings.getPendingRequests().isEmpty());
    }

    @Test
    public void rejectedUpdateShowsTheErrorAndKeepsTheSavedNames() throws Exception {
        // The server does not know this user, so it refuses the update.
        submit("Annika", "Berg");
        // The server refuses the update for a user it has never registered; the error dialog
        // appears and the saved name stays "Anna".
        TestSupport.idleUntil(() -> Screens.dialog(R.string.update_user_data_error) != null);
        assertNull(Screens.dialog(R.string.update_user_data_success));
        assertEquals("Anna", AppUtils.getStringPreference(AppConstants.NAME, null));
    }

    /** Counts the progress dialog's "done" events. */
    public static class DialogDone {
        /**
         * Number of matching events received while registered on the event bus.
         */
        int count;

        public void onEvent(ProgressEvent event) {
            // Only dialog-type progress events with isVisible set are counted; other loading modes
            // and hidden events are ignored.
            if (event.getType() == LoadingMode.DIALOG && event.isVisible()) {
                count++;
            }
        }
    }

    @Test
    public void networkErrorShowsTheNetworkProblem() throws Exception {
        // With the server down, the submitted update fails and the screen shows the network
        // problem dialog.
        server.stop();
        // The controller is built here and kept so the test can pause, stop and destroy this
        // screen itself; closeAll later skips it because it is already destroyed.
        ActivityController<Settings> failed = Robolectric.buildActivity(Settings.class);
        Screens.start(failed);
        ((EditText) failed.get().findViewById(R.id.editTextName)).setText("Annika");
        failed.get().findViewById(R.id.buttonSubmit).performClick();
        TestSupport.idleUntil(() -> Screens.dialog(R.string.network_problem) != null);
        assertEquals("Anna", AppUtils.getStringPreference(AppConstants.NAME, null));

        // Closing that screen does not count its failed request again while another one runs.
        server = TestSupport.startBackend();
        // This second screen's update runs against a server that does not know the user, so it
        // ends with the update error dialog.
        submit("Annika", "Berg");
        DialogDone done = new DialogDone();
        // The counter is registered before the failed screen is destroyed, so any progress event
        // posted while it closes is counted.
        App.getEventBus().register(done);
        failed.pause().stop().destroy();
        TestSupport.idleUntil(() -> Screens.dialog(R.string.update_user_data_error) != null);
        App.getEventBus().unregister(done);
        // A single counted event means that destroying the failed screen added no visible dialog
        // event of its own while the second request ran.
        assertEquals(1, done.count);
    }
}
