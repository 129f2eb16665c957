/*
 * Keeps extension records in the SQLite table content_info, and optional broadcaster associations
 * in ext_broadcasters; both are keyed by id and request type and sit behind one shared helper.
 * saveInfo encrypts the URL with the device key before writing, and loadInfo decrypts it on the
 * way back. saveAssociation writes the content_info part through saveInfo and then the
 * ext_broadcasters part. loadAssociation reads both back and returns null unless both exist, and
 * deleteInfo clears both tables. onUpgrade moves the schema forward one version at a time and
 * fills the request_type columns from ContentDatabase items of detail type URLMessage.
 */
package com.dalratix.android.infosound.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalratix.android.infosound.service.model.AssociationEntry;
import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.ExtensionInfo;
import com.dalratix.android.infosound.service.util.Crypto;

import java.util.List;

public final class ContentInfoDatabase extends SQLiteOpenHelper {
    /**
     * The single shared helper, created on the first getInstance call and not reset anywhere in
     * this class.
     */
    private static ContentInfoDatabase instance = null;
    /**
     * Needed for the device-key encryption of URLs and for reaching ContentDatabase in onUpgrade.
     */
    private Context context = null;
    /**
     * Handle shared by every read and write; readableDatabase and writableDatabase reopen it when
     * needed.
     */
    private SQLiteDatabase database = null;

    private ContentInfoDatabase(Context context) {
        // Schema version 4; onUpgrade carries older files forward step by step.
        super(context, "Infosound.content.info.db", null, 4);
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
    public static synchronized ContentInfoDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ContentInfoDatabase(context);
        }

        return instance;
    }

    /**
     * Accepts a null or already closed cursor without error.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

    }

    /**
     * An open writable handle is reused, and an open read-only one is closed and replaced. A null
     * or closed handle is reopened with getWritableDatabase.
     */
    private SQLiteDatabase writableDatabase() {
        if (this.database != null && this.database.isOpen()) {
            if (this.database.isReadOnly()) {
                this.database.close();
                this.database = this.getWritableDatabase();
            }
        } else {
            this.database = this.getWritableDatabase();
        }

        return this.database;
    }

    /**
     * Writes the content_info row first and touches ext_broadcasters only when that write returns
     * 1. If the info write fails, -100 comes back and no association row is written. The
     * association row is updated in place when one exists for the pair and inserted otherwise, and
     * -100 is returned if that insert fails.
     */
    public final int saveAssociation(AssociationEntry entry) {
        int result = this.saveInfo(entry);
        if (result == 1) {
            ContentValues values = new ContentValues();
            values.put("id", entry.id);
            values.put("association_id", entry.associationId);
            values.put("station_channel_id", entry.stationChannelId);
            values.put("reserved", entry.reserved);
            values.put("enable_history", entry.enableHistory);
            values.put("request_type", entry.requestType);
            (new StringBuilder("ID:")).append(entry.id).toString();
            SQLiteDatabase writable = this.writableDatabase();
            // update returns the number of changed rows; zero means the pair has no association
            // row yet, so insert runs.
            if (writable.update("ext_broadcasters", values, "id = ? AND request_type = ?", new String[]{entry.id, String.valueOf(entry.requestType)}) <= 0 && writable.insert("ext_broadcasters", (String) null, values) < 0L) {
                result = -100;
            }
        }

        return result;
    }

    /**
     * Returns 1 after an update or a successful insert, and -100 when insert fails. The update's
     * row count is not checked, so an update that matches nothing still returns 1.
     */
    public final int saveInfo(ExtensionInfo info) {
        int result = 1;
        int success = 1;
        ContentValues values = new ContentValues();
        values.put("id", info.id);
        values.put("type", info.type);
        // The url column holds the device-key encrypted bytes in a BLOB; loadInfo reverses this
        // with decryptStringWithDeviceKey.
        values.put("url", Crypto.encryptStringWithDeviceKey(this.context, info.extensionUrl));
        // Booleans go into SQLite as the integers 1 or 0; loadInfo treats only 1 as true.
        values.put("browser_access", info.isAccess);
        values.put("urlexportable", info.urlExportable);
        values.put("extension_type", info.extensionType);
        values.put("custom_property", info.customProperty);
        values.put("request_type", info.requestType);
        (new StringBuilder("ID:")).append(info.id).toString();
        // This existence check decides between update and insert. It may leave a read-only handle
        // behind, which writableDatabase then replaces.
        ExtensionInfo existing = this.loadInfo(info.id, info.requestType);
        SQLiteDatabase writable = this.writableDatabase();
        if (existing != null) {
            writable.update("content_info", values, "id = ? AND request_type = ?", new String[]{info.id, String.valueOf(info.requestType)});
        } else {
            long rowId = writable.insert("content_info", (String) null, values);
            result = success;
            if (rowId < 0L) {
                result = -100;
            }
        }

        return result;
    }

    /**
     * With a null or empty id, the whole table is queried with no filter and requestType is
     * ignored, so the first row comes back. Returns null when no row matches.
     */
    public final ExtensionInfo loadInfo(String id, int requestType) {
        StringBuilder logMessage = new StringBuilder("read():");
        String logId = id;
        if (id == null) {
            logId = "";
        }

        logMessage.append(logId).toString();
        SQLiteDatabase readable = this.readableDatabase();
        StringBuilder query = new StringBuilder("select * from ").append("content_info");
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
        ExtensionInfo info;
        if (cursor.getCount() > 0) {
            info = new ExtensionInfo();
            cursor.moveToFirst();
            info.id = cursor.getString(cursor.getColumnIndex("id"));
            info.type = cursor.getString(cursor.getColumnIndex("type"));
            // The column is read as raw bytes and decrypted with the same device key that saveInfo
            // used.
            info.extensionUrl = Crypto.decryptStringWithDeviceKey(this.context, cursor.getBlob(cursor.getColumnIndex("url")));
            boolean flag;
            if (cursor.getInt(cursor.getColumnIndex("browser_access")) == 1) {
                flag = true;
            } else {
                flag = false;
            }

            info.isAccess = flag;
            if (cursor.getInt(cursor.getColumnIndex("urlexportable")) == 1) {
                flag = true;
            } else {
                flag = false;
            }

            info.urlExportable = flag;
            info.extensionType = cursor.getString(cursor.getColumnIndex("extension_type"));
            info.customProperty = cursor.getString(cursor.getColumnIndex("custom_property"));
            info.requestType = cursor.getInt(cursor.getColumnIndex("request_type"));
        } else {
            info = null;
        }

        closeCursor(cursor);
        return info;
    }

    /**
     * Like loadInfo for ext_broadcasters, with the same handling of a null or empty id. The row is
     * then completed with the fields of its content_info row, and null is returned if that row is
     * missing.
     */
    public final AssociationEntry loadAssociation(String id, int requestType) {
        StringBuilder logMessage = new StringBuilder("readBroadcasters():");
        String logId = id;
        if (id == null) {
            logId = "";
        }

        logMessage.append(logId).toString();
        SQLiteDatabase readable = this.readableDatabase();
        StringBuilder query = new StringBuilder("select * from ").append("ext_broadcasters");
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
        AssociationEntry entry;
        if (cursor.getCount() > 0) {
            entry = new AssociationEntry();
            cursor.moveToFirst();
            entry.id = cursor.getString(cursor.getColumnIndex("id"));
            entry.associationId = cursor.getInt(cursor.getColumnIndex("association_id"));
            entry.stationChannelId = cursor.getInt(cursor.getColumnIndex("station_channel_id"));
            entry.reserved = cursor.getInt(cursor.getColumnIndex("reserved"));
            boolean enableHistory;
            if (cursor.getInt(cursor.getColumnIndex("enable_history")) == 1) {
                enableHistory = true;
            } else {
                enableHistory = false;
            }

            entry.enableHistory = enableHistory;
            entry.requestType = cursor.getInt(cursor.getColumnIndex("request_type"));
        } else {
            entry = null;
        }

        closeCursor(cursor);
        // An association is only valid together with its content_info row
        if (entry != null) {
            // The lookup uses the id and request type read from the row, not the arguments. They
            // differ when id was null or empty and the first row of the table was taken.
            ExtensionInfo info = this.loadInfo(entry.id, entry.requestType);
            if (info != null) {
                entry.type = info.type;
                entry.extensionUrl = info.extensionUrl;
                entry.isAccess = info.isAccess;
                entry.urlExportable = info.urlExportable;
                entry.extensionType = info.extensionType;
                entry.customProperty = info.customProperty;
            } else {
                entry = null;
            }
        }

        return entry;
    }

    /**
     * Removes the info row and the association row of the same pair, using one shared argument
     * array for both deletes.
     */
    public final void deleteInfo(String id, int requestType) {
        StringBuilder logMessage = new StringBuilder("delete():");
        String logId = id;
        if (id == null) {
            logId = "";
        }

        logMessage.append(logId).toString();
        SQLiteDatabase readable = this.readableDatabase();
        String[] whereArgs = new String[]{id, String.valueOf(requestType)};
        readable.delete("content_info", "id = ? AND request_type = ?", whereArgs);
        readable.delete("ext_broadcasters", "id = ? AND request_type = ?", whereArgs);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Both tables are created in one transaction, so an error in either statement rolls back
        // both.
        db.beginTransaction();

        try {
            db.execSQL("CREATE TABLE content_info (id TEXT, type TEXT, url BLOB, browser_access INTEGER, urlexportable INTEGER, extension_type TEXT, custom_property TEXT, request_type INTEGER)");
            db.execSQL("CREATE TABLE ext_broadcasters ( id TEXT, association_id INTEGER, station_channel_id INTEGER, reserved INTEGER, enable_history INTEGER, request_type INTEGER)");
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
        // The steps run in order from oldVersion: for example, version 2 runs the blocks for 2 and
        // 3 and ends at 4. A failing step is rolled back, and the counter still advances past it.
        int version = oldVersion;
        if (version == 1) {
            db.beginTransaction();

            try {
                // Existing rows get urlexportable 0 and a null extension_type. ext_broadcasters is
                // created here with its request_type column already present.
                db.execSQL("ALTER TABLE content_info ADD urlexportable INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE content_info ADD extension_type TEXT;");
                db.execSQL("CREATE TABLE ext_broadcasters ( id TEXT, association_id INTEGER, station_channel_id INTEGER, reserved INTEGER, enable_history INTEGER, request_type INTEGER)");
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
                db.execSQL("ALTER TABLE content_info ADD custom_property TEXT;");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.toString();
            } finally {
                db.endTransaction();
            }

            version = 3;
        }

        if (version == 3) {
            db.beginTransaction();

            try {
                // content_info is rebuilt from its seven columns, then request_type is added to it
                // and to ext_broadcasters with default -1. All of this is one transaction, so one
                // failing statement rolls back the whole step.
                db.execSQL("CREATE TABLE temp (id TEXT, type TEXT, url BLOB, browser_access INTEGER, urlexportable INTEGER, extension_type TEXT, custom_property TEXT)");
                db.execSQL("INSERT INTO temp (id, type, url, browser_access, urlexportable, extension_type, custom_property) SELECT id, type, url, browser_access, urlexportable, extension_type, custom_property FROM content_info");
                db.execSQL("DROP TABLE content_info");
                db.execSQL("ALTER TABLE temp RENAME TO content_info");
                db.execSQL("ALTER TABLE content_info ADD request_type INTEGER DEFAULT -1;");
                db.execSQL("ALTER TABLE ext_broadcasters ADD request_type INTEGER DEFAULT -1;");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.toString();
            } finally {
                db.endTransaction();
            }

            // Fill the new request_type columns from the matching stored messages
            List items = ContentDatabase.getInstance(this.context).findByDetailType("URLMessage");
            // For each item, the rows with its id in both tables get its itemType as request_type;
            // rows without a matching item keep -1.
            db.beginTransaction();

            try {
                for (ContentItem item : (List<ContentItem>) items) {
                    ContentValues infoValues = new ContentValues();
                    infoValues.put("request_type", item.itemType);
                    String[] whereArgs = new String[]{item.itemId};
                    int infoUpdated = db.update("content_info", infoValues, "id = ?", whereArgs);
                    (new StringBuilder("upgradeToVersion4: id=")).append(item.itemId).append(", ").append("type=").append(item.itemType).append(", ").append("result=").append(infoUpdated).toString();
                    ContentValues broadcasterValues = new ContentValues();
                    broadcasterValues.put("request_type", item.itemType);
                    int broadcastersUpdated = db.update("ext_broadcasters", broadcasterValues, "id = ?", whereArgs);
                    (new StringBuilder("upgradeToVersion4: id=")).append(item.itemId).append(", ").append("type=").append(item.itemType).append(", ").append("result=").append(broadcastersUpdated).toString();
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.toString();
            } finally {
                db.endTransaction();
            }

            version = 4;
        }

        // Reached only when the steps do not end at newVersion; content_info is then dropped with
        // its data and onCreate runs again.
        if (version != newVersion) {
            db.beginTransaction();

            try {
                db.execSQL("DROP TABLE IF EXISTS " + "content_info");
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
