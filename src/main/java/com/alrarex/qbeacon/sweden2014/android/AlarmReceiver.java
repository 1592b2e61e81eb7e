package com.alrarex.qbeacon.sweden2014.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the 15-minute repeating alarm and the one-off alarm after a new point: retries the
 * registration, sends the pending points and shows the contest end notice when it is due.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both alarms run all three steps in this order, so each step must cope with having
        // nothing to do.
        App.registerUser();
        App.sendPendingPoints();
        App.showContestEndNotification();
    }
}
