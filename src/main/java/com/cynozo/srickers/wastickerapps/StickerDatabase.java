/*
 * Keeps cached text responses in a local SQLite file with two tables, each mapping an id to a
 * store_response string. The lookup methods open the database, read the single row for an id,
 * return its text or null, and close the database again, so every call is independent. Only the
 * response table is written here. Raising the version drops both tables and rebuilds them empty.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StickerDatabase extends SQLiteOpenHelper {
    public StickerDatabase(Context context) {
        // Version 3; raising this number triggers onUpgrade, which discards all cached rows.
        super(context, "snapcialsticker.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // response gets AUTOINCREMENT ids, but saveResponse always supplies an explicit id.
        String CREATE_RESPONSE_TABLE = "CREATE TABLE response(id INTEGER  PRIMARY KEY AUTOINCREMENT, store_response TEXT)";
        db.execSQL(CREATE_RESPONSE_TABLE);

        // response_stickers uses a plain primary key and nothing in this class writes to it.
        String CREATE_RESPONSE_STICKERS_TABLE = "CREATE TABLE response_stickers(id INTEGER  PRIMARY KEY, store_response TEXT)";
        db.execSQL(CREATE_RESPONSE_STICKERS_TABLE);
    }


    /**
     * Returns null when no row matches. Because id is the primary key, at most one row matches, so
     * the loop's keep-the-last behaviour yields that row.
     */
    public final String getResponse(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT store_response FROM response WHERE id = ?", new String[]{id});
        String result = null;
        if (cursor.moveToFirst())
            do {
                result = cursor.getString(cursor.getColumnIndex("store_response"));
            } while (cursor.moveToNext());
        cursor.close();
        // Closing the database after each read means the next call reopens it.
        db.close();
        return result;
    }

    /**
     * Same lookup as getResponse, against the response_stickers table.
     */
    public final String getStickerResponse(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT store_response FROM response_stickers WHERE id = ?", new String[]{id});
        String result = null;
        if (cursor.moveToFirst())
            do {
                result = cursor.getString(cursor.getColumnIndex("store_response"));
            } while (cursor.moveToNext());
        cursor.close();
        db.close();
        return result;
    }

    /**
     * An updateFlag of "true" updates the existing row, and any other value inserts. insert
     * returns -1 instead of throwing when the id already exists. A null updateFlag throws.
     * Only the response table is written.
     */
    public final void saveResponse(String id, String response, String updateFlag) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("store_response", response);

        if (updateFlag.equals("true")) {
            db.update("response", values, "id= ?", new String[]{id});
            return;
        }
        db.insert("response", (String) null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drops rather than migrates, so every upgrade loses all stored responses.
        database.execSQL("DROP TABLE IF EXISTS response");
        database.execSQL("DROP TABLE IF EXISTS response_stickers");
        onCreate(database);
    }
}
