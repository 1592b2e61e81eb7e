/*
 * Calls App.showErrorDialog with each kind of error and checks, through Screens.dialog, which
 * string the dialog shows. A timeout shows the network message even when a message id is passed, a
 * server error shows the id that was passed, and a parse error with no id shows the general error
 * text.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alrarex.qbeacon.sweden2014.android.activity.Terms;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** App.showErrorDialog: no network, the network errors and other errors each tell their own. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static void assertShows(Terms screen, Exception error, Integer messageId, int expectedId) {
        // Clearing the recorded dialogs keeps a dialog from an earlier call from satisfying this
        // check.
        ShadowDialog.reset();
        App.showErrorDialog(screen, error, false, messageId);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getString(expectedId), Screens.dialog(expectedId));
    }

    @Test
    public void eachKindOfErrorHasItsMessage() {
        Terms screen = Screens.start(Terms.class);
        assertShows(screen, new TimeoutError(), R.string.update_user_data_error, R.string.network_problem);
        assertShows(screen, new NetworkError(), null, R.string.network_problem);
        assertShows(screen, new ServerError(), R.string.update_user_data_error, R.string.update_user_data_error);
        assertShows(screen, new ParseError(), null, R.string.there_was_an_error_in_the_system);

        ConnectivityManager connectivity =
                (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the same timeout now shows the
        // internet-check text. This runs last because it changes the network state for the rest of
        // the test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertShows(screen, new TimeoutError(), R.string.update_user_data_error, R.string.please_check_internet);
    }
}
