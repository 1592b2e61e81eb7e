/*
 * Checks the notices the app raises. In the foreground, App.addPoint shows a toast and posts a
 * notification, both with the point_received text, and a repeated timestamp raises neither. In the
 * background, a new point posts only the notification. The 15-minute alarm posts no contest-end
 * notice before sign-in, and only one after it over two firings. It also leaves a sticky
 * ContestEndEvent, which the points tab shows once as a dialog and then removes.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alrarex.qbeacon.sweden2014.android.activity.TabInterface;
import com.alrarex.qbeacon.sweden2014.android.events.ContestEndEvent;
import com.alrarex.qbeacon.sweden2014.android.model.Point;
import com.alrarex.qbeacon.sweden2014.backend.BackendServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The notices of a new point and of the contest's end. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * Looked up again before each test from the app's context.
     */
    private NotificationManager notices;

    @Before
    public void setUp() {
        notices = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<String> noticeTexts() {
        List<String> texts = new ArrayList<String>();
        // The shadow keeps every notification posted, so the size of this list is the number of
        // notices.
        for (Notification notification : shadowOf(notices).getAllNotifications()) {
            texts.add(shadowOf(notification).getContentText().toString());
        }
        return texts;
    }

    @Test
    public void newPointShowsToastInFrontAndNotification() {
        TestSupport.signIn("Ann", "Berg", "ann@example.se");
        // The expected text is built from the point_received format with the code, so the
        // assertions follow the resource's wording.
        String received = App.getInstance().getString(R.string.point_received, "0201400004");
        App.addPoint(new Point(PointsTest.T1, "0201400004"));
        assertEquals(received, ShadowToast.getTextOfLatestToast());
        assertEquals(1, noticeTexts().size());
        assertEquals(received, noticeTexts().get(0));
        // A timestamp already new is neither stored nor announced again.
        App.addPoint(new Point(PointsTest.T1, "0201400004"));
        assertEquals(1, App.getNewCodes().getPoints().size());
        assertEquals(1, noticeTexts().size());

        // In the background: the notification alone.
        ActivityManager activities = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Marking the app's own process as cached makes it count as not in the foreground, so
        // addPoint skips the toast.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                App.getAppPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activities).setProcesses(Collections.singletonList(process));
        // The toast count is taken first, so an unchanged count after addPoint proves that no
        // toast was shown.
        int toasts = ShadowToast.shownToastCount();
        // T2 is a new timestamp, so it is stored and announced, giving a second notification.
        App.addPoint(new Point(PointsTest.T2, "0201400004"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(2, noticeTexts().size());
    }

    @Test
    public void contestEndNoticeFiresOnceAfterTheEndAndShowsOnce() {
        // The alarm also registers the user: the backend answers it.
        BackendServer backend = TestSupport.startBackend();
        try {
            String ended = App.getInstance().getString(R.string.contest_end_notification);
            // Before sign-in, the alarm posts no notice.
            PointsTest.fireAlarm(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
            assertTrue(noticeTexts().isEmpty());

            TestSupport.signIn("Ann", "Berg", "ann@example.se");
            PointsTest.fireAlarm(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
            // A second firing after sign-in adds no notice: the contest-end notice fires once.
            PointsTest.fireAlarm(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
            assertEquals(1, noticeTexts().size());
            assertEquals(ended, noticeTexts().get(0));
            // The event stays sticky on the bus until the points tab takes it.
            assertNotNull(App.getEventBus().getStickyEvent(ContestEndEvent.class));

            // The points tab shows it once, then it is gone.
            Robolectric.buildActivity(TabInterface.class).setup();
            assertTrue(TabsTest.dialogTexts(ShadowDialog.getLatestDialog()).contains(ended));
            // The tab removed the sticky event, so a second tab builds without a new dialog and
            // the dialog count stays the same.
            assertNull(App.getEventBus().getStickyEvent(ContestEndEvent.class));
            int dialogs = ShadowDialog.getShownDialogs().size();
            Robolectric.buildActivity(TabInterface.class).setup();
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        } finally {
            backend.stop();
        }
    }
}
