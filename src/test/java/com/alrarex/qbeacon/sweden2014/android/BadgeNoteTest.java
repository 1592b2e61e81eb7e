/*
 * Robolectric tests that save a note on a badge through the note dialog of the tabs activity. Each
 * test prepares the database file first: the helper creates it, or open() writes it by hand at
 * version 3 with no table, or at version 2 with the old table. confirmNote then shows the dialog
 * with a badge built by badge(), clicks Save and waits for a toast, which is how the tests learn
 * the save has ended. Afterwards row() reads name, surname and note back with raw SQL. badge()
 * copies the column values that insert() writes, so only the note differs from the stored row.
 */
package com.alrarex.qbeacon.sweden2014.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alrarex.qbeacon.sweden2014.android.activity.TabInterface;
import com.alrarex.qbeacon.sweden2014.android.model.Badge;
import com.alrarex.qbeacon.sweden2014.android.view.AlertDialogHolo;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BadgeNoteTest {

    /**
     * Confirming the note dialog on the tabs screen saves the badge of its bundle to the row with
     * its id, in the database that the helper creates at version 3.
     */
    @Test
    public void confirmingTheNoteDialogSavesTheBadge() throws Exception {
        // Asking for a writable database makes the helper create the schema, and version 3 is the
        // one that has the note column.
        SQLiteDatabase db = new BadgeDatabaseHelper(App.getInstance()).getWritableDatabase();
        assertEquals(3, db.getVersion());
        // A second row lets the test show that the update touches only the row whose id the badge
        // carries.
        long id = insert(db, "Anna");
        long other = insert(db, "Olle");
        db.close();

        // confirmNote returns only after a toast has shown, so the database is read after the save
        // has finished.
        confirmNote(badge(id, "Anna", "Met at the stand"));
        assertEquals(App.getInstance().getString(R.string.edit_badge_success), ShadowToast.getTextOfLatestToast());

        db = new BadgeDatabaseHelper(App.getInstance()).getReadableDatabase();
        assertEquals("Anna|Berg|Met at the stand", row(db, id));
        // The empty last field means a row never given a note reads back as an empty string,
        // because a null would concatenate as "null".
        assertEquals("Olle|Berg|", row(db, other));
        db.close();
    }

    /** A database without the badges table fails the save, and the error toast shows. */
    @Test
    public void aFailedSaveShowsTheErrorToast() throws Exception {
        // The file holds no table but already says version 3, so the helper runs neither its
        // create nor its upgrade step, and the save must fail.
        SQLiteDatabase db = open();
        db.setVersion(3);
        db.close();

        // Id 1 is arbitrary, since there is no table for it to match.
        confirmNote(badge(1, "Anna", "Met at the stand"));
        assertEquals(App.getInstance().getString(R.string.edit_badge_error), ShadowToast.getTextOfLatestToast());
    }

    /** A version-2 database keeps its rows and gains the note column, which then takes notes. */
    @Test
    public void upgradeFromVersionTwoKeepsRowsAndAddsTheNote() throws Exception {
        SQLiteDatabase db = open();
        // The version-2 schema: the same columns as now, without note.
        db.execSQL("CREATE TABLE badges (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, surname TEXT, "
                + "company TEXT, email TEXT, phone TEXT, country TEXT)");
        long id = insert(db, "Anna");
        // Marking the file as version 2 makes the helper's first open below run its upgrade from 2
        // to 3.
        db.setVersion(2);
        db.close();

        BadgeDatabaseHelper helper = new BadgeDatabaseHelper(App.getInstance());
        db = helper.getReadableDatabase();
        assertEquals(3, db.getVersion());
        assertEquals("Anna|Berg|", row(db, id));
        db.close();
        // updateBadge returns the number of rows changed, so 1 shows the badge's id matched
        // exactly the one row.
        assertEquals(1, helper.updateBadge(badge(id, "Anna", "Called back")));
        db = helper.getReadableDatabase();
        assertEquals("Anna|Berg|Called back", row(db, id));
        db.close();
    }

    private static void confirmNote(Badge badge) throws Exception {
        TestSupport.signIn("Anna", "Berg", "anna@example.com");
        TabInterface tabs = Robolectric.buildActivity(TabInterface.class).setup().get();
        Bundle data = new Bundle();
        data.putSerializable("badge", badge);
        AlertDialogHolo.showDialog(tabs, null, "Note", "Save", "Cancel", AppConstants.DialogType.NOTE_DIALOG, data, true);
        // Idling the main looper lets the dialog show before its view tree is searched for the
        // Save button.
        ShadowLooper.idleMainLooper();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Save").performClick();
        // Any toast ends the wait, whether it reports success or error, so each caller asserts
        // which text came.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Depth-first search for the first Button whose caption equals the text. It returns null if
     * none matches, and the caller's performClick would then throw.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SQLiteDatabase open() {
        File path = App.getInstance().getDatabasePath("ContactsDb");
        // Before any helper has run, the databases directory may not exist, and
        // openOrCreateDatabase does not create it.
        path.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    /**
     * Writes every column but note. The id is read with last_insert_rowid on the same connection
     * because execSQL returns nothing.
     */
    private static long insert(SQLiteDatabase db, String name) {
        db.execSQL("INSERT INTO badges (name, surname, company, email, phone, country) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] { name, "Berg", "Alrarex", name.toLowerCase() + "@example.com", "+46 8 123", "Sweden" });
        try (Cursor cursor = db.rawQuery("SELECT last_insert_rowid()", null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private static String row(SQLiteDatabase db, long id) {
        try (Cursor cursor = db.rawQuery("SELECT name, surname, note FROM badges WHERE id = ?",
                new String[] { String.valueOf(id) })) {
            assertTrue(cursor.moveToFirst());
            // Concatenating the three columns lets a single string comparison check all of them,
            // including whether the note is null or empty.
            return cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2);
        }
    }

    /** A badge as the app passes it, with the columns that insert() wrote and a note. */
    private static Badge badge(long id, String name, String note) throws Exception {
        Badge badge = new Badge();
        Object[] values = { id, name, "Berg", "Alrarex", name.toLowerCase() + "@example.com", "+46 8 123", "Sweden", note };
        String[] fields = { "id", "name", "surname", "company", "email", "phone", "country", "note" };
        for (int i = 0; i < fields.length; i++) {
            // Fields and values are paired by index. field.set unboxes the Long id, so each value
            // must fit the type of its declared field, or set throws.
            Field field = Badge.class.getDeclaredField(fields[i]);
            field.setAccessible(true);
            field.set(badge, values[i]);
        }
        return badge;
    }
}
