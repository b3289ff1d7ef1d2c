/*
 * Keeps a single JSON text in a one-column SQLite table in store.db. Writing deletes every row and
 * then inserts one, so reading the first row gives the latest value, or null if none was stored.
 */
package com.quateno.admin.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String TABLE_STATISTICS = "statistics";
    private static final String KEY_JSON = "json";

    public DatabaseHandler(Context context) {
        // The schema is at version 1; raising the version runs onUpgrade, which drops the table
        // and loses the stored JSON.
        super(context, "store.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_STATISTICS + " (" + KEY_JSON + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATISTICS);
        onCreate(db);
    }

    // the template JSON: a stored one replaces any earlier
    public void enterStatisticsJson(String json) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_JSON, json);
        // Deleting first keeps at most one row, so the moveToFirst in getStatisticsJson finds the
        // value just stored.
        db.delete(TABLE_STATISTICS, null, null);
        db.insert(TABLE_STATISTICS, null, values);
        db.close();
    }

    public String getStatisticsJson() {
        Cursor cursor = getReadableDatabase().query(TABLE_STATISTICS, new String[]{KEY_JSON},
                null, null, null, null, null);
        // Null when the table is empty, as on a first run.
        String json = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return json;
    }
}
