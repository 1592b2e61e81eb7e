/*
 * Tests the tabbed screen: action-bar tabs and view pager kept in step, a new point's notification
 * returning the running screen to the points tab, closing without a signed-in user, the intro
 * dialog shown once, and the mode icons. Each test except the closing one first stores a user with
 * TestSupport.signIn. Dialog contents are checked with dialogTexts, which flattens the texts of a
 * dialog's view tree into one string.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrarex.qbeacon.sweden2014.android.activity.QrReader;
import com.alrarex.qbeacon.sweden2014.android.activity.TabInterface;
import com.alrarex.qbeacon.sweden2014.android.model.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The tabbed screen and its points tab. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** All texts of the dialog's view tree. */
    static String dialogTexts(Dialog dialog) {
        // Walks the whole tree from the window's decor view, so titles, messages and button labels
        // are all included.
        return texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        // Each TextView adds its text and a newline in depth-first order, and other views add
        // nothing of their own; a group holding TextViews "A" and "B" gives "A\nB\n". Views are
        // included whatever their visibility.
        String out = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        // The instanceof test is part of the loop condition, so a view without children ends the
        // loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    @Test
    public void tabsAndPagerMoveTogether() throws Exception {
        TestSupport.signIn("Ann", "Berg", "ann@example.se");
        ActivityController<TabInterface> controller = Robolectric.buildActivity(TabInterface.class).setup();
        TabInterface activity = controller.get();
        ActionBar bar = activity.getActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Three tabs with "Points" first, and a pager adapter with the same three pages.
        assertEquals(3, bar.getTabCount());
        assertEquals("Points", bar.getTabAt(0).getText());
        assertEquals(3, pager.getAdapter().getCount());

        // Selecting a tab moves the pager, and moving the pager selects the matching tab.
        bar.selectTab(bar.getTabAt(2));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());

        // A new point's notification opens the points tab of the running screen.
        App.addPoint(new Point(PointsTest.T1, "0201400004"));
        NotificationManager notices = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent is unwrapped to the Intent it would deliver.
        Intent opened = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
        ActivityInfo screen = activity.getPackageManager().getActivityInfo(opened.getComponent(), 0);
        // The target screen's launch mode is singleTask, so the running instance gets the intent;
        // controller.newIntent delivers it the same way.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, screen.launchMode);
        controller.newIntent(opened);
        // The pager was left on page 1, so being back on 0 shows that the new intent selected the
        // points tab.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, bar.getSelectedNavigationIndex());
    }

    @Test
    public void withoutLoginTheScreenCloses() {
        TabInterface activity = Robolectric.buildActivity(TabInterface.class).setup().get();
        // Without signIn no user is stored, and the screen finishes during setup.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void introDialogShowsOnceAndIconsAnswer() {
        TestSupport.signIn("Ann", "Berg", "ann@example.se");
        TabInterface activity = Robolectric.buildActivity(TabInterface.class).setup().get();
        // Setup shows exactly one dialog, the intro with the QR message.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains(activity.getString(R.string.dialog_qr_message)));

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one dialog after changing page and idling: the intro is not shown again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
        // The beacon icon answers with a dialog containing the qr_available text.
        activity.findViewById(R.id.beacon_mode_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains(activity.getString(R.string.qr_available)));

        activity.findViewById(R.id.qrcode_mode_icon).performClick();
        // The QR code icon starts the QrReader screen.
        assertEquals(QrReader.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
