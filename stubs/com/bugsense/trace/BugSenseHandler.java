// Stand-in for BugSense's crash reporting service, which is not available: it only logs what the
// app would have sent.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler {

    private static final String TAG = "BugSenseHandler";

    private BugSenseHandler() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "Session started for " + context.getPackageName());
    }

    public static void sendException(Exception exception) {
        Log.e(TAG, "Exception reported", exception);
    }
}
