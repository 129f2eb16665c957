/*
 * Keeps channel entries in the SQLite table content_cache_import, one row per pair of id and
 * request type, behind one shared helper that getInstance returns. saveEntry first calls loadEntry
 * to learn whether the pair already has a row, then updates that row or inserts a new one.
 * deleteEntry removes the rows for a pair. All three share the cached database field, so a handle
 * opened for reading is closed and reopened writable before a save. onUpgrade moves the schema
 * forward one version at a time and fills request_type from ContentDatabase items of detail type
 * CacheImportMessage.
 */
package com.dalratix.android.infosound.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalratix.android.infosound.service.model.ChannelInfo;
import com.dalratix.android.infosound.service.model.ContentItem;

import java.util.List;

public final class CacheImportDatabase extends SQLiteOpenHelper {
    /**
     * The single shared helper, created on the first getInstance call and not reset anywhere in
     * this class.
     */
    private static CacheImportDatabase instance = null;
    /**
     * Kept so that onUpgrade can reach ContentDatabase during the request_type backfill.
     */
    private final Context context;
    /**
     * Handle shared by reads and writes; it is reopened whenever it is null or has been closed.
     */
    private SQLiteDatabase database = null;

    private CacheImportDatabase(Context context) {
        // Schema version 3; a file at a lower version is brought forward by onUpgrade before first
        // use.
        super(context, "Infosound.content.cache_import.db", null, 3);
        this.context = context;
    }

    private SQLiteDatabase readableDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            this.database = this.getReadableDatabase();
        }

        return this.database;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two helpers; the Context passed on
     * any later call is ignored.
     */
    public static synchronized CacheImportDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CacheImportDatabase(context);
        }

        return instance;
    }

    /**
     * Returns 1 after an update or a successful insert, and -100 when insert reports failure. The
     * update's row count is not checked, so an update that matches no row still returns 1.
     */
    public final int saveEntry(ChannelInfo entry) {
        int result = 1;
        int success = 1;
        ContentValues values = new ContentValues();
        values.put("id", entry.channelId);
        values.put("type", entry.channelType);
        values.put("cache_entry", entry.cacheEntry);
        values.put("custom_property", entry.customProperty);
        values.put("request_type", entry.requestType);
        (new StringBuilder("ID:")).append(entry.channelId).toString();
        // The lookup runs before the handle switch below, because it may leave a read-only handle
        // in database.
        ChannelInfo existing = this.loadEntry(entry.channelId, entry.requestType);
        // A null or closed handle is reopened writable, and an open read-only one is closed first
        // and then reopened. An open writable handle is reused as it is.
        if (this.database == null || !this.database.isOpen()) {
            this.database = this.getWritableDatabase();
        } else if (this.database.isReadOnly()) {
            this.database.close();
            this.database = this.getWritableDatabase();
        }

        SQLiteDatabase writable = this.database;
        if (existing != null) {
            writable.update("content_cache_import", values, "id = ? AND request_type = ?", new String[]{entry.channelId, String.valueOf(entry.requestType)});
        } else {
            // source is written only on insert, so later saves of the same pair keep the source
            // stored the first time.
            values.put("source", entry.source);
            long rowId = writable.insert("content_cache_import", (String) null, values);
            result = success;
            if (rowId < 0L) {
                result = -100;
            }
        }

        return result;
    }

    /**
     * With a null or empty id, the whole table is queried with no filter and requestType is
     * ignored, so the first row of the table comes back. Returns null when no row matches; when
     * several rows match, only the first is read.
     */
    public final ChannelInfo loadEntry(String id, int requestType) {
        StringBuilder logMessage = new StringBuilder("read():");
        String logId = id;
        if (id == null) {
            logId = "";
        }

        logMessage.append(logId).toString();
        SQLiteDatabase readable = this.readableDatabase();
        StringBuilder query = new StringBuilder("select * from ").append("content_cache_import");
        String sql;
        String[] selectionArgs;
        if (id != null && id.length() > 0) {
            sql = query.append(" where id").append(" = ?").append(" AND ").append("request_type").append(" = ?").toString();
            selectionArgs = new String[]{id, String.valueOf(requestType)};
        } else {
            sql = query.toString();
            selectionArgs = null;
        }

        Cursor cursor = readable.rawQuery(sql, selectionArgs);
        (new StringBuilder("getCount:")).append(cursor.getCount()).toString();
        ChannelInfo entry;
        if (cursor.getCount() > 0) {
            entry = new ChannelInfo();
            cursor.moveToFirst();
            entry.channelId = cursor.getString(cursor.getColumnIndex("id"));
            entry.channelType = cursor.getString(cursor.getColumnIndex("type"));
            entry.source = cursor.getInt(cursor.getColumnIndex("source"));
            entry.cacheEntry = cursor.getString(cursor.getColumnIndex("cache_entry"));
            entry.customProperty = cursor.getString(cursor.getColumnIndex("custom_property"));
            entry.requestType = cursor.getInt(cursor.getColumnIndex("request_type"));
        } else {
            entry = null;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return entry;
    }

    /**
     * Deletes every row that matches both id and request type, through the shared handle from
     * readableDatabase.
     */
    public final void deleteEntry(String id, int requestType) {
        StringBuilder logMessage = new StringBuilder("delete():");
        String logId = id;
        if (id == null) {
            logId = "";
        }

        logMessage.append(logId).toString();
        this.readableDatabase().delete("content_cache_import", "id = ? AND request_type = ?", new String[]{id, String.valueOf(requestType)});
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // If execSQL throws, the transaction ends without being marked successful and is rolled
        // back; the finally block still runs before the return.
        db.beginTransaction();

        try {
            db.execSQL("CREATE TABLE content_cache_import (id TEXT, type TEXT, source INTEGER, cache_entry TEXT, custom_property TEXT, request_type INTEGER)");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.toString();
            return;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps run in order: a file at version 1 passes through both blocks, and a file at
        // version 2 only through the second. A failing step is rolled back, and the version
        // counter still advances past it.
        int version = oldVersion;
        if (version == 1) {
            db.beginTransaction();

            try {
                db.execSQL("ALTER TABLE content_cache_import ADD custom_property TEXT;");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.toString();
            } finally {
                db.endTransaction();
            }

            version = 2;
        }

        if (version == 2) {
            db.beginTransaction();

            try {
                // The table is rebuilt from its five existing columns, then request_type is added
                // with default -1, so every copied row starts at -1.
                db.execSQL("CREATE TABLE temp (id TEXT, type TEXT, source INTEGER, cache_entry TEXT, custom_property TEXT)");
                db.execSQL("INSERT INTO temp (id, type, source, cache_entry, custom_property) SELECT id, type, source, cache_entry, custom_property FROM content_cache_import");
                db.execSQL("DROP TABLE content_cache_import");
                db.execSQL("ALTER TABLE temp RENAME TO content_cache_import");
                db.execSQL("ALTER TABLE content_cache_import ADD request_type INTEGER DEFAULT -1;");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.toString();
            } finally {
                db.endTransaction();
            }

            // Fill the new request_type column from the matching stored messages
            List items = ContentDatabase.getInstance(this.context).findByDetailType("CacheImportMessage");
            // Each item sets request_type to its itemType on every row with its id; rows with no
            // matching item keep -1.
            db.beginTransaction();

            try {
                for (ContentItem item : (List<ContentItem>) items) {
                    ContentValues values = new ContentValues();
                    values.put("request_type", item.itemType);
                    int updated = db.update("content_cache_import", values, "id = ?", new String[]{item.itemId});
                    (new StringBuilder("upgradeToVersion4: id=")).append(item.itemId).append(", ").append("type=").append(item.itemType).append(", ").append("result=").append(updated).toString();
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.toString();
            } finally {
                db.endTransaction();
            }

            version = 3;
        }

        // Reached only when the steps above do not end at newVersion; the table is then dropped
        // with its data and recreated by onCreate.
        if (version != newVersion) {
            db.beginTransaction();

            try {
                db.execSQL("DROP TABLE IF EXISTS " + "content_cache_import");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.toString();
            } finally {
                db.endTransaction();
            }

            this.onCreate(db);
        }

    }
}
