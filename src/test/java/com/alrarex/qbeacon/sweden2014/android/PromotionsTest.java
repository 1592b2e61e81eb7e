/*
 * Tests the promotions tab, tab 2 of TabInterface, and the Promotion screen, with a backend
 * started before each test and stopped after it. Applying sends an inquiry to the backend. Before
 * App.registerUser has confirmed the user, the apply fails with the promo_error dialog and the
 * button stays usable. After confirmation, the apply shows promo_used, saves a promo_<name>_used
 * preference and disables only that button with the will-contact text. Because these flags live in
 * preferences, a reopened tab or screen shows the promotion as claimed. App.showPromotion starts
 * nothing outside the promotion's days, and a Promotion screen opened with a plain intent finishes
 * at once.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static com.alrarex.qbeacon.sweden2014.android.InquiryTest.EMAIL;
import static com.alrarex.qbeacon.sweden2014.android.InquiryTest.dialogShows;
import static com.alrarex.qbeacon.sweden2014.android.InquiryTest.lastInquiry;
import static com.alrarex.qbeacon.sweden2014.android.InquiryTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alrarex.qbeacon.sweden2014.android.activity.Promotion;
import com.alrarex.qbeacon.sweden2014.android.activity.TabInterface;
import com.alrarex.qbeacon.sweden2014.android.util.AppUtils;
import com.alrarex.qbeacon.sweden2014.backend.BackendServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The promotions tab and the promotion screen against the backend stand-in, and the promotion
 * trigger, which stays off outside its 2014 days.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    /**
     * The exact message the backend must receive for the Tezzle apply, with the signed-in EMAIL in
     * it; the space before the final period is part of the expected text.
     */
    private static final String TEZZLE_MAIL = "Hello, I would like to apply for the promotion: "
            + "Tezzle game offer. Please contact me at " + EMAIL + " .";

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void applyMarksThePromotionUsedOnlyWhenTheBackendTakesIt() throws Exception {
        TestSupport.signIn("Anna", "Berg", EMAIL);
        TabInterface tabs = openTab(2);
        for (int row : new int[] {R.id.layoutPromoTezzle, R.id.layoutPromoSight,
                R.id.layoutPromoCustom, R.id.layoutPromoGalapagos}) {
            assertEquals(View.VISIBLE, tabs.findViewById(row).getVisibility());
        }
        Button tezzle = (Button) tabs.findViewById(R.id.buttonApplyTezzle);
        View page = tezzle;
        // Climbs from the button to the ViewPager's direct child. This way the empty_view checked
        // is the one on the promotions page, not on another tab's page.
        while (page.getParent() != tabs.findViewById(R.id.viewPager)) {
            page = (View) page.getParent();
        }
        assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());

        // Not registered yet: the backend refuses, and the button stays for a retry.
        tezzle.performClick();
        // The user is not registered yet, so the backend refuses: the error dialog shows, the
        // button stays enabled for a retry, and no used flag is saved.
        TestSupport.idleUntil(() -> dialogShows(tabs.getString(R.string.promo_error)));
        assertTrue(tezzle.isEnabled());
        assertFalse(AppUtils.getBooleanPreference("promo_tezzle_used", false));

        App.registerUser();
        // Registration runs in the background, so the test waits for IS_CONFIRMED before retrying.
        // Otherwise the second apply could be refused like the first.
        TestSupport.idleUntil(() -> AppUtils.getBooleanPreference(AppConstants.IS_CONFIRMED, false));
        tezzle.performClick();
        TestSupport.idleUntil(() -> dialogShows(tabs.getString(R.string.promo_used)));
        assertEquals(TEZZLE_MAIL, lastInquiry(backend).get("message").getAsString());
        assertTrue(AppUtils.getBooleanPreference("promo_tezzle_used", false));
        assertFalse(tezzle.isEnabled());
        assertEquals(tabs.getString(R.string.alrarex_will_contact_you), tezzle.getText().toString());
        // Only the promotion that was applied is disabled; the others stay open.
        assertTrue(tabs.findViewById(R.id.buttonApplySight).isEnabled());
    }

    @Test
    public void usedPromotionStaysDisabledAndARowOpensItsScreen() throws Exception {
        // The flag is set before the tab opens, so the tab must read it from preferences when it
        // is built.
        AppUtils.putBooleanPreference("promo_sight_used", true);
        InquiryTest.register();
        TabInterface tabs = openTab(2);
        Button sight = (Button) tabs.findViewById(R.id.buttonApplySight);
        assertFalse(sight.isEnabled());
        assertEquals(tabs.getString(R.string.alrarex_will_contact_you), sight.getText().toString());
        assertTrue(tabs.findViewById(R.id.buttonApplyGalapagos).isEnabled());

        tabs.findViewById(R.id.layoutPromoGalapagos).performClick();
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Promotion.class.getName(), opened.getComponent().getClassName());

        Promotion screen = Robolectric.buildActivity(Promotion.class, opened).setup().get();
        ImageView image = (ImageView) screen.findViewById(R.id.promoSplashImage);
        // Picasso hands its results on after a delay on its own looper: let the clock run.
        TestSupport.idleUntil(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
        // getCreatedFromResId shows that the bitmap was decoded from the galapagos drawable.
        assertEquals(R.drawable.galapagos,
                shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
        Button claim = (Button) screen.findViewById(R.id.sendButton);
        assertTrue(claim.isEnabled());
        claim.performClick();
        TestSupport.idleUntil(() -> dialogShows(screen.getString(R.string.promo_used)));
        assertTrue(lastInquiry(backend).get("message").getAsString().contains("Galapagos offer"));
        assertTrue(AppUtils.getBooleanPreference("promo_galapagos_used", false));

        // Opened again, the screen shows the promotion as claimed.
        claim = (Button) Robolectric.buildActivity(Promotion.class, opened).setup().get()
                .findViewById(R.id.sendButton);
        // A new screen built from the same intent reads the flag that the claim saved, so the
        // button starts disabled.
        assertFalse(claim.isEnabled());
        assertEquals(screen.getString(R.string.alrarex_will_contact_you), claim.getText().toString());
    }

    @Test
    public void noPromotionOnOtherDaysAndNoScreenWithoutOne() {
        TestSupport.signIn("Anna", "Berg", EMAIL);
        // The test clock lies outside the promotion's days. So showPromotion starts no activity,
        // posts no notification and sets neither availability flag.
        App.showPromotion();
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
        NotificationManager notifications =
                (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(AppUtils.getBooleanPreference(AppConstants.IS_PROMO_TEZZLE_AVAILABLE, false));
        assertFalse(AppUtils.getBooleanPreference(AppConstants.IS_PROMO_GALAPAGOS_AVAILABLE, false));

        Activity screen = Robolectric.buildActivity(Promotion.class,
                new Intent(App.getInstance(), Promotion.class)).setup().get();
        // An intent with no extras names no promotion, and the screen finishes itself at once.
        assertTrue(screen.isFinishing());
    }
}
