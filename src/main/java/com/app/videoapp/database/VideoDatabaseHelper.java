/*
 * Creates six tables with one shared schema on first open and answers whether a video id is
 * present in either watched table. Both lookups go through one private query helper that runs a
 * parameterized query and closes its cursor.
 */
package com.app.videoapp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * All videos, the watched and the unwatched ones, once for the app with com.mmoney.giftcards
 * installed and once (the *get tables) without it. Every table has the columns id, G_Id, V_Id,
 * V_Data and V_VideoThumb in that order.
 */
public class VideoDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The names are joined into SQL text, so each must stay a valid table identifier.
     */
    private static final String[] TABLES = {"allvideo", "watch", "unwatch", "allvideoget", "watchget", "unwatchget"};

    public VideoDatabaseHelper(Context context) {
        // Database version 1; onCreate runs only when the file does not exist yet, so schema
        // changes reach existing installs only through onUpgrade.
        super(context, "videos.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The same CREATE statement is run once per name, which keeps the column layout identical
        // across all six tables.
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, G_Id INTEGER,"
                    + " V_Id INTEGER, V_Data TEXT, V_VideoThumb TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isInWatch(int vId) {
        return contains("watch", vId);
    }

    public boolean isInWatchGet(int vId) {
        return contains("watchget", vId);
    }

    /**
     * Only the table name is concatenated; the video id is bound as a query argument.
     */
    private boolean contains(String table, int vId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM " + table + " WHERE V_Id = ?",
                new String[]{String.valueOf(vId)});
        try {
            // Any matching row makes moveToFirst return true; an empty result gives false.
            return c.moveToFirst();
        } finally {
            // The cursor is closed even when moveToFirst throws.
            c.close();
        }
    }
}
