package com.alrarex.qbeacon.sweden2014.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screens as a user meets them: started through their whole life cycle and closed after the test
 * (so that no resumed screen of an earlier test stays on the event bus), and the dialogs they show.
 */
final class Screens {

    /**
     * Static, so it spans the tests run in this JVM; closeAll empties it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    private Screens() {
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(Robolectric.buildActivity(screen));
    }

    /**
     * The controller is kept so that closeAll can take the screen through the rest of its life
     * cycle.
     */
    static <T extends Activity> T start(ActivityController<T> controller) {
        started.add(controller);
        return controller.setup().get();
    }

    /** Pauses and destroys every screen that the test started. */
    static void closeAll() {
        for (ActivityController<?> controller : started) {
            // A screen that a test has already destroyed itself is skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** The showing dialog whose texts include the string, or null. */
    static Dialog dialog(int stringId) {
        String text = App.getInstance().getString(stringId);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Robolectric keeps every dialog ever shown, dismissed ones too, so only showing
            // dialogs are matched.
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Clicks the dialog's button that shows the text. */
    static void click(Dialog dialog, int stringId) {
        String text = App.getInstance().getString(stringId);
        List<TextView> views = new ArrayList<TextView>();
        collect(dialog.getWindow().getDecorView(), views);
        for (TextView view : views) {
            // Only buttons count, so a message with the same text as the label is never clicked.
            // contentEquals compares with any CharSequence, including styled text.
            if (view instanceof android.widget.Button && text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static List<String> texts(View root) {
        List<TextView> views = new ArrayList<TextView>();
        collect(root, views);
        List<String> texts = new ArrayList<String>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static void collect(View view, List<TextView> out) {
        // Visibility is checked on the view itself only: a visible text view inside a hidden group
        // is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
