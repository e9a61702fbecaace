package com.belletec.eventAnalyzer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belletec.eventAnalyzer.f.Logger;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local event queue: table eventData holds one {"messages":[...]} string per row, with its
 * calibrated time and channel.
 */
public class EventDatabase {
    private static final String TABLE = "eventData";
    /** 15 days in ms, the age clearExpireDBData also uses. */
    public static final long EXPIRE_MS = 1296000000L;
    private static EventDatabase instance;
    private SQLiteOpenHelper helper;

    public static synchronized EventDatabase getInstance() {
        if (instance == null) {
            instance = new EventDatabase();
        }
        return instance;
    }

    /**
     * Opens or creates "eventAnalyzer.db" on the application context. A repeat call keeps the
     * helper made first.
     */
    public synchronized void init(Context context) {
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "eventAnalyzer.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, time INTEGER, channel_type INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void saveObj(String data, long timeMs, int channelType) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("time", timeMs);
        values.put("channel_type", channelType);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Rows oldest first; limit is the SQL LIMIT as given ("offset, count"). Only channelType's rows
     * unless allChannels.
     */
    public JSONArray queryEvents(String limit, int channelType, boolean allChannels) throws JSONException {
        JSONArray array = new JSONArray();
        String selection = allChannels ? null : "channel_type = ?";
        String[] args = allChannels ? null : new String[]{String.valueOf(channelType)};
        try (Cursor cursor = helper.getWritableDatabase().query(TABLE, new String[]{"id", "data", "time", "channel_type"},
                selection, args, null, null, "id ASC", limit)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                row.put("id", cursor.getInt(0));
                row.put("data", cursor.getString(1));
                row.put("time", cursor.getLong(2));
                row.put("channel_type", cursor.getInt(3));
                array.put(row);
            }
        }
        return array;
    }

    public void delete(String table, String[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        String[] marks = new String[ids.length];
        Arrays.fill(marks, "?");
        helper.getWritableDatabase().delete(table, "id IN (" + String.join(",", marks) + ")", ids);
    }

    /**
     * Removes the rows of a batch taken out for sending; failed events are written back as new
     * rows by the sender.
     */
    public void removeRows(String table, String[] ids) {
        try {
            delete(table, ids);
        } catch (Exception e) {
            Logger.error("removeRows error: " + e.getMessage());
        }
    }

    /**
     * Deletes rows of every channel stored more than 15 days ago.
     */
    public void cleanup() {
        try {
            helper.getWritableDatabase().delete(TABLE, "time < ?",
                    new String[]{String.valueOf(System.currentTimeMillis() - EXPIRE_MS)});
        } catch (Exception e) {
            Logger.error("cleanup error: " + e.getMessage());
        }
    }
}
