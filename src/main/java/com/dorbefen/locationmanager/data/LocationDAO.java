/*
 * Creates the locations table in the given SQLite database if it is absent. It then deletes or
 * unlocks one row per call, matching the row by the LocationModel's id. Both calls return true
 * only when a row was affected.
 */
package com.dorbefen.locationmanager.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stores location records in a table of the caller's SQLite database.
 */
public class LocationDAO {
    private static final String TABLE_NAME = "locations";
    private static final String WHERE_ID = "id = ?";

    private SQLiteDatabase db;

    public LocationDAO(SQLiteDatabase db) {
        this.db = db;
        // This runs on every construction, but IF NOT EXISTS leaves an existing table and its rows
        // as they are.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, timestamp TEXT, json TEXT, locked INTEGER NOT NULL DEFAULT 0)");
    }

    public Boolean destroy(LocationModel location) {
        // An id with no row deletes nothing and returns false, as a repeat call for the same
        // record does.
        return db.delete(TABLE_NAME, WHERE_ID, whereArgs(location)) > 0;
    }

    public Boolean unlock(LocationModel location) {
        ContentValues values = new ContentValues();
        values.put("locked", 0);
        return db.update(TABLE_NAME, values, WHERE_ID, whereArgs(location)) > 0;
    }

    private static String[] whereArgs(LocationModel location) {
        // The id fills the ? in WHERE_ID as a bound argument rather than being joined into the SQL
        // text.
        return new String[]{String.valueOf(location.getId())};
    }
}
