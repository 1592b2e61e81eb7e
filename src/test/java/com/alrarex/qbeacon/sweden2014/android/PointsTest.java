package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alrarex.qbeacon.sweden2014.android.activity.TabInterface;
import com.alrarex.qbeacon.sweden2014.android.events.PointsHolder;
import com.alrarex.qbeacon.sweden2014.android.model.Point;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The points store, the list on the points tab and sending by the alarm to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /** Whole seconds, as the points' JSON keeps them: 2 April 2014 from 09:00 on. */
    static final long T0 = 1396429200000L, T1 = T0 + 60000, T2 = T0 + 120000;

    private BackendServer backend;

    /** Counts the sent-points answers that the app posts. */
    public static class SentAnswers {
        int count;

        /**
         * Each posted PointsHolder adds one, and the tests compare exact counts.
         */
        public void onEvent(PointsHolder holder) {
            count++;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // Sign-in and confirmed registration come first, because sending needs a stored email.
        TestSupport.signIn("Ann", "Berg", "ann@example.se");
        App.registerUser();
        TestSupport.idleUntil(() -> AppUtils.getBooleanPreference(AppConstants.IS_CONFIRMED, false));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Fires the one-off alarm that addPoint schedules (interval 0) or the 15-minute one. */
    static void fireAlarm(long interval) {
        // Fires the first scheduled alarm with a matching interval; the one-off alarm from
        // addPoint has interval 0.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE));
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.interval == interval) {
                // The broadcast alone is delivered: an answer that it asks for waits for the next idle.
                shadowOf(Looper.getMainLooper()).idle();
                alarms.fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).runOneTask();
                return;
            }
        }
        // A missing alarm fails the test instead of passing without sending anything.
        throw new AssertionError("no alarm with interval " + interval);
    }

    @Test
    public void pointsAreListedAndSentByTheAlarm() throws Exception {
        TabInterface tabs = Robolectric.buildActivity(TabInterface.class).setup().get();
        ListView list = (ListView) tabs.findViewById(R.id.codes_list);
        TextView count = (TextView) tabs.findViewById(R.id.collected_codes_count_text);
        assertEquals("Points collected: 0", count.getText().toString());

        App.addPoint(new Point(T1, "0201400004"));
        App.addPoint(new Point(T2, "0201400004"));
        assertEquals("Points collected: 2", count.getText().toString());

        // Fires the one-off alarm scheduled by the two addPoint calls above.
        fireAlarm(0);
        // A point added while the send is under way stays new.
        App.addPoint(new Point(T0, "0201400004"));
        TestSupport.idleUntil(() -> App.getSentCodes().getPoints().size() == 2);
        // Idle once more so the list and the count pick up the points that moved to sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, App.getNewCodes().getPoints().size());
        assertEquals(T0, App.getNewCodes().getPoints().get(0).getTimestampMillis());
        // Unsent first, then sent, newest first each.
        assertEquals("Points collected: 3", count.getText().toString());
        // T0 comes first because it is unsent, then the sent points T2 and T1, newest first.
        long[] order = {T0, T2, T1};
        for (int i = 0; i < 3; i++) {
            Point point = (Point) list.getAdapter().getItem(i);
            assertEquals(order[i], point.getTimestampMillis());
            // Only index 0 is unsent.
            assertEquals(i > 0, point.isSent());
        }

        // A point already sent is not added again.
        App.addPoint(new Point(T1, "0201400004"));
        // The total stays 3 because T1 is already among the sent points.
        assertEquals(3, App.getAllPoints().size());

        // The next send adds its points to those sent before.
        fireAlarm(0);
        // Once the new points are empty, the earlier 2 sent points plus T0 make 3.
        TestSupport.idleUntil(() -> App.getNewCodes().getPoints().isEmpty());
        assertEquals(3, App.getSentCodes().getPoints().size());
    }

    @Test
    public void nothingIsSentWithoutPointsNetworkOrLogin() throws Exception {
        SentAnswers answers = new SentAnswers();
        App.getEventBus().register(answers);
        ConnectivityManager network = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No points are stored yet, so this alarm has nothing to send.
        fireAlarm(AlarmManager.INTERVAL_FIFTEEN_MINUTES);

        App.addPoint(new Point(T1, "0201400004"));
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network counts as offline; the saved info is restored right after.
        shadowOf(network).setActiveNetworkInfo(null);
        fireAlarm(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        shadowOf(network).setActiveNetworkInfo(connected);
        String email = AppUtils.getStringPreference(AppConstants.EMAIL, "");
        // An empty stored email counts as not logged in.
        AppUtils.putStringPreference(AppConstants.EMAIL, "");
        fireAlarm(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        // Time for an answer from the loopback, had anything been sent.
        final long settled = System.currentTimeMillis() + 500;
        TestSupport.idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(0, answers.count);
        assertEquals(1, App.getNewCodes().getPoints().size());

        AppUtils.putStringPreference(AppConstants.EMAIL, email);
        fireAlarm(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        TestSupport.idleUntil(() -> answers.count == 1);
        assertTrue(App.getNewCodes().getPoints().isEmpty());
        // Unregistered so this counter receives no further events.
        App.getEventBus().unregister(answers);
    }
}
