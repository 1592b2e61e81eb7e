/*
 * Renders the stand map with native graphics, so drawn pixels can be compared with pixels read
 * from the map's tile assets. One test follows the contact screen's link to the map, checks the
 * tile shown fully zoomed out, and then uses the menu action that centres the stand. The other
 * test checks that the tabs screen's menu opens the map. render() draws a view into a bitmap
 * shifted by its scroll offset, and tileColour() reads the top-left pixel of a tile asset.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alrarex.qbeacon.sweden2014.android.activity.ContactUs;
import com.alrarex.qbeacon.sweden2014.android.activity.OurStand;
import com.alrarex.qbeacon.sweden2014.android.activity.TabInterface;
import com.qozix.tileview.TileView;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap and Canvas really draw, which the getPixel comparisons depend
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandMapTest {

    /**
     * Contact us opens the map, which shows the placeholder tiles; the menu's "visit us" action
     * zooms to full scale and centres map pixel 680,510, on the full-scale tile of column 2, row 1.
     */
    @Test
    public void contactUsOpensTheMapAndVisitUsCentresTheStand() throws Exception {
        ContactUs contactUs = Robolectric.buildActivity(ContactUs.class).setup().get();
        contactUs.findViewById(R.id.mwcText).performClick();
        // The captured intent starts the map below, so the map receives exactly what the contact
        // screen sent.
        Intent intent = shadowOf(contactUs).getNextStartedActivity();
        assertEquals(OurStand.class.getName(), intent.getComponent().getClassName());

        OurStand stand = Robolectric.buildActivity(OurStand.class, intent).setup().get();
        // Running the main looper lets layout and tile loading finish before the map's size is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The map is taken as the first child of the activity's content view.
        TileView map = (TileView) ((ViewGroup) stand.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
        // Fully zoomed out, the map fills the view from its top left corner: a quarter-scale tile.
        assertEquals(tileColour("tiles/250_0_0.png"), render(map).getPixel(0, 0));

        // The action bar builds the menu on a later frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View visitUs = stand.getWindow().getDecorView().findViewById(R.id.visitUsText);
        visitUs.performClick();
        // The view's centre lies at scroll plus half its size; for example, a 480-pixel-wide view
        // must be scrolled to 440 to centre x = 680.
        assertEquals(680, map.getScrollX() + map.getWidth() / 2);
        assertEquals(510, map.getScrollY() + map.getHeight() / 2);
        // The pixel at the view's centre is compared with the first pixel of the tile asset for
        // column 2, row 1 at full scale.
        assertEquals(tileColour("tiles/1000_2_1.png"), render(map).getPixel(map.getWidth() / 2, map.getHeight() / 2));
    }

    @Test
    public void theMenuOpensTheMap() {
        // The tabs screen closes itself without a stored user, so one is signed in first.
        TestSupport.signIn("Anna", "Berg", "anna@example.com");
        TabInterface tabs = Robolectric.buildActivity(TabInterface.class).setup().get();
        shadowOf(tabs).clickMenuItem(R.id.menuOurStand);
        assertEquals(OurStand.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Translating by the negative scroll makes bitmap pixel (0,0) show what the view displays at
     * its top-left corner, not the map's origin.
     */
    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the asset and returns its top-left pixel; try-with-resources closes the stream even
     * if decoding throws.
     */
    private static int tileColour(String asset) throws Exception {
        try (InputStream in = App.getInstance().getAssets().open(asset)) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }
}
