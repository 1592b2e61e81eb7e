/*
 * Starts a local backend at the endpoint that the app's resources name, then launches the activity
 * that the manifest marks as launcher. It lays out and draws that activity's window at 480 by 800
 * pixels into a PNG, and prints the texts of the visible view tree. The backend is stopped in the
 * finally block, so it is stopped even when launching or drawing throws.
 */
package com.alrarex.qbeacon.sweden2014.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrarex.qbeacon.sweden2014.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start: runs the backend stand-in and the app's launcher activity, as the
 * manifest declares them, inside Robolectric; writes the screen to target/launch.png and prints its
 * texts. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The endpoint is found in two steps: api_url holds the name of a string resource,
        // getIdentifier turns that name into an id, and that resource's value is the URL passed to
        // the backend.
        String endpoint = app.getString(app.getResources().getIdentifier(
                app.getString(R.string.api_url), "string", app.getPackageName()));
        BackendServer server = BackendServer.start(endpoint);
        try {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The screen comes from the launcher intent and not from a fixed class, so asSubclass
            // throws ClassCastException at once if the manifest names a non-Activity.
            Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();

            View root = activity.getWindow().getDecorView();
            // The window is measured and laid out by hand at exactly the bitmap's size, so the
            // whole tree fits the 480 by 800 image drawn below.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/launch.png");
            // The target directory must already exist, or FileOutputStream throws before anything
            // is written.
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("Started " + screen.getSimpleName() + " against " + endpoint);
            printTexts(root);
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all its children, so only what
        // is on screen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text field prints its hint instead, and a view with neither text nor hint
            // prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
