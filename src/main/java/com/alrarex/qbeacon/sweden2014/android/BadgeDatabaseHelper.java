/*
 * Opens the SQLite database ContactsDb, creates its badges table on first use, upgrades older
 * schemas to version 3 and writes edited badges back by id. SQLiteOpenHelper runs onCreate or
 * onUpgrade on the first getWritableDatabase call, so updateBadge triggers any schema work before
 * its update.
 */
package com.alrarex.qbeacon.sweden2014.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrarex.qbeacon.sweden2014.android.model.Badge;

/**
 * Helper class for accessing the badges table of the contacts database.
 * 
 */
public class BadgeDatabaseHelper extends SQLiteOpenHelper {
    private static final String dbName = "ContactsDb";

    private static final int dbVersion = 3;

    private static final String tableName = "badges";

    private static final String c_id = "id";

    private static final String c_name = "name";

    private static final String c_surname = "surname";

    private static final String c_company = "company";

    private static final String c_email = "email";

    private static final String c_phone = "phone";

    private static final String c_country = "country";

    private static final String c_note = "note";

    private static final String[] columnNames = new String[] {
            c_id,
            c_name,
            c_surname,
            c_company,
            c_email,
            c_phone,
            c_country,
            c_note
    };

    /**
     * SQLite assigns the id on insert. The note column has a default, so rows inserted without it
     * still get a value.
     */
    private static final String createTableSql = String.format(AppConstants.usLocale,
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, "
                    + "%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT DEFAULT \"\")", tableName,
            c_id, c_name, c_surname,
            c_company, c_email, c_phone, c_country, c_note);

    public BadgeDatabaseHelper(Context context) {
        // No CursorFactory is used.
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from version 1 or 2 to 3 adds the note column in place, so existing badge
        // rows keep their data.
        if (oldVersion <= 2) {
            db.execSQL("ALTER TABLE badges ADD COLUMN note TEXT DEFAULT \"\"");
        }
        else {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreate(db);
        }
    }

    /**
     * Writes every column except id from the badge into the row whose id equals badge.getId(). It
     * returns the number of rows changed: 1 if that id exists, 0 if none matches, because id is
     * the primary key.
     */
    public int updateBadge(Badge badge) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(c_name, badge.getName());
        values.put(c_surname, badge.getSurname());
        values.put(c_company, badge.getCompany());
        values.put(c_email, badge.getEmail());
        values.put(c_phone, badge.getPhone());
        values.put(c_country, badge.getCountry());
        values.put(c_note, badge.getNote());

        // Update details for row with the badge ID
        int ret = db.update(tableName, values, c_id + " = ?",
                new String[] {
                        String.valueOf(badge.getId())
                });
        // The database is closed after each update, so no handle stays open between calls.
        db.close();
        return ret;
    }
}
