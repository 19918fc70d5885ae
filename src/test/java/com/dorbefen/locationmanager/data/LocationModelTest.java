/*
 * Tests LocationModel against a fresh in-memory database holding one locked row with id 1. The
 * tests check how the record's text is parsed into JSON, and that destroy and unlock change that
 * row through LocationDAO.
 */
package com.dorbefen.locationmanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationModelTest {
    private SQLiteDatabase db;
    private LocationDAO dao;

    @Before
    public void openDatabase() {
        // A null path gives an in-memory database, so each test starts from the single seeded row
        // and nothing carries over once it is closed.
        db = SQLiteDatabase.create(null);
        dao = new LocationDAO(db);
        // The insert follows the DAO because the DAO's constructor creates the table.
        db.execSQL("INSERT INTO locations (id, uuid, timestamp, json, locked) VALUES (1, 'u1', 't1', '{\"odometer\":12}', 1)");
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    @Test
    public void loadsJsonObjectAndJsonArray() throws Exception {
        // Text starting with an object yields a JSONObject, and text starting with an array yields
        // a JSONArray.
        LocationModel object = new LocationModel(dao, 1, "u1", "t1", "{\"odometer\":12}");
        assertEquals(12, ((JSONObject) object.getJson()).getInt("odometer"));

        // Id 2 has no row, so parsing needs no matching record.
        LocationModel array = new LocationModel(dao, 2, "u2", "t2", "[1,2]");
        assertEquals(2, ((JSONArray) array.getJson()).length());
    }

    @Test
    public void textThatIsNotJsonLeavesJsonNull() {
        LocationModel notJson = new LocationModel(dao, 2, "u2", "t2", "not json");
        assertNull(notJson.getJson());
        // Empty and null text both leave the JSON null rather than failing.
        assertNull(new LocationModel(dao, 3, "u3", "t3", "").getJson());
        assertNull(new LocationModel(dao, 4, "u4", "t4", null).getJson());

        LocationModel broken = new LocationModel(dao, 1, "u1", "t1", "{bad");
        assertNull(broken.getJson());
        // Destroy matches by id 1 alone, so a record whose text failed to parse still deletes its
        // row.
        assertTrue(broken.destroy());
    }

    @Test
    public void destroyDeletesTheRecordsRow() {
        LocationModel record = new LocationModel(dao, 1, "u1", "t1", "{}");

        assertTrue(record.destroy());
        assertTrue(record.destroyed);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "locations"));
        // The row is already gone, so a second destroy affects nothing and returns false.
        assertFalse(record.destroy());
    }

    @Test
    public void unlockClearsTheRecordsLock() {
        LocationModel record = new LocationModel(dao, 1, "u1", "t1", "{}");

        assertTrue(record.unlock());
        try (Cursor cursor = db.rawQuery("SELECT locked FROM locations WHERE id = ?", new String[]{"1"})) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
        }
        // No row has id 9, so the update touches nothing and unlock returns false.
        assertFalse(new LocationModel(dao, 9, "u9", "t9", "{}").unlock());
    }
}
