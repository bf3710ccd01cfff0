/*
 * The pingback queue in a SQLite table of the app, so events not yet sent survive a restart and
 * go out at the next start.
 */
package com.cyroza.engine.pingback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each method is synchronized on this helper, so one thread's insert, oldest-row query and delete
 * do not interleave with another's.
 */
public class PingBackEventCacheDBImpl extends SQLiteOpenHelper implements PingBackEventCache {

    private static final String TABLE = "pingback_event";

    public PingBackEventCacheDBImpl(Context context) {
        super(context, "garnetix_pingback.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void offerEvent(PingBackEvent event) {
        ContentValues values = new ContentValues();
        values.put("url", event.getRequestURL());
        values.put("data", event.getDataString());
        // insert returns the new row id, or -1 when it fails; storing it on the event is what lets
        // removeEvent later delete that same row.
        event.setId(getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public synchronized PingBackEvent pollEvent() {
        // Ordering by the autoincrement _id with a limit of one gives the oldest stored row; with
        // rows 5 and 7 it returns the event with id 5. The row stays until removeEvent, so a
        // repeated poll returns the same event again.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"_id", "url", "data"}, null, null, null,
                null, "_id", "1");
        try {
            return cursor.moveToFirst() ? new PingBackEvent(cursor.getLong(0), cursor.getString(1), cursor.getString(2))
                    : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void removeEvent(PingBackEvent event) {
        // Matches by id only; an event never stored keeps id 0, which no autoincrement row has, so
        // nothing is deleted.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[] {String.valueOf(event.getId())});
    }

    @Override
    public synchronized void release() {
        close();
    }
}
