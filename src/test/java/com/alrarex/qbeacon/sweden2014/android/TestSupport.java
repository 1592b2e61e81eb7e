package com.alrarex.qbeacon.sweden2014.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.backend.BackendServer;

import java.util.concurrent.Callable;

/**
 * Test support: the backend stand-in at the app's own endpoint, a signed-in user, and waiting for
 * the answers that Volley delivers on the main looper from its own threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in at the endpoint that the app's api_url names. */
    public static BackendServer startBackend() {
        App app = App.getInstance();
        // api_url holds the name of another string resource, and that resource holds the endpoint.
        // If the name is missing, getIdentifier gives 0 and getString throws.
        return BackendServer.start(app.getString(app.getResources().getIdentifier(
                app.getString(R.string.api_url), "string", app.getPackageName())));
    }

    /** Stores a user as registration does, so that App.isLoggedIn() holds. */
    public static void signIn(String name, String surname, String email) {
        // IS_CONFIRMED is not set, so the user counts as logged in but is not confirmed by the
        // server.
        AppUtils.putStringPreference(AppConstants.NAME, name);
        AppUtils.putStringPreference(AppConstants.SURNAME, surname);
        AppUtils.putStringPreference(AppConstants.EMAIL, email);
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock time, since the Volley threads run in real time.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            // The sleep gives the Volley threads time to post; idling then runs what they posted.
            // A condition that already holds returns without idling.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
