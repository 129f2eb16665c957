/*
 * Stores received-item history in one SQLite table, "history", through a single shared helper
 * obtained from getInstance. Reads and writes share the cached database field. openDatabase lazily
 * opens a readable connection that queries and deletes reuse, while saveRecord swaps a read-only
 * one for a writable one before it updates or inserts. Filters come from a DefaultReceiveConfig
 * that buildWhereClause turns into a where clause. Every query maps rows into ReceiveConfig
 * objects, reading the first five columns by position and is_public and type by name. onUpgrade
 * migrates older schemas step by step and backfills type from ContentDatabase.
 */
package com.dalratix.android.infosound.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.DefaultReceiveConfig;
import com.dalratix.android.infosound.service.model.ReceiveConfig;

import java.util.List;

public final class HistoryDatabase extends SQLiteOpenHelper {
    /**
     * Base query to which the query methods append a where clause; selecting every column keeps
     * positions 0 to 4 aligned with the CREATE TABLE order.
     */
    private static final String QUERY_TABLE_SPECIFIED_COLUMNS = "select * from history";
    private static final String TABLE_NAME = "history";
    /**
     * Kept for onUpgrade, which needs it to reach ContentDatabase when backfilling the type
     * column.
     */
    private Context context = null;
    /**
     * Connection cached across calls; openDatabase reopens it only when it is null or closed, and
     * saveRecord replaces it when it is read-only.
     */
    private SQLiteDatabase database = null;
    private static HistoryDatabase instance = null;

    private HistoryDatabase(Context paramContext) {
        // Database file Infosound.db at schema version 3; SQLiteOpenHelper compares this with the
        // stored version to decide whether to call onCreate or onUpgrade.
        super(paramContext, "Infosound.db", null, 3);
        context = paramContext;
    }

    private SQLiteDatabase openDatabase() {
        // Returns the cached connection while it is still open, so repeated queries do not reopen
        // the database.
        if (database == null || !database.isOpen()) {
            database = getReadableDatabase();
        }
        return database;
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; the Context from the
     * first call is the one kept, and later Contexts are ignored.
     */
    public static synchronized HistoryDatabase getInstance(Context paramContext) {
        if (instance == null)
            instance = new HistoryDatabase(paramContext);
        return instance;
    }

    private static void closeCursor(Cursor paramCursor) {
        // Accepts null and already closed cursors, so callers can close unconditionally.
        if ((paramCursor != null) && (!paramCursor.isClosed()))
            paramCursor.close();
    }

    /**
     * Joins every set field with " and ". Unset means a negative int, a null or empty string, or a
     * modified value of zero or less, and such fields are skipped. A null config or one with no
     * set fields gives "", which callers read as "no filter". Example: id 5 and retryCount 2 give
     * "history_id = '5' and type = 2".
     */
    private static String buildWhereClause(DefaultReceiveConfig paramDefaultReceiveConfig) {
        String str = "";
        if (paramDefaultReceiveConfig != null) {
            int i = 0;
            if (paramDefaultReceiveConfig.id >= 0) {
                i = 0 + 1;
                str = str + "history_id" + " = " + "'" + paramDefaultReceiveConfig.id + "'";
            }
            if ((paramDefaultReceiveConfig.contentId != null) && (paramDefaultReceiveConfig.contentId.length() > 0)) {
                if (i > 0)
                    str = str + " and ";
                // String values are quoted and escaped by sqlEscapeString, while numeric values
                // are appended as plain digits.
                str = str + "id" + " = " + DatabaseUtils.sqlEscapeString(paramDefaultReceiveConfig.contentId);
                i++;
            }
            if ((paramDefaultReceiveConfig.detailType != null) && (paramDefaultReceiveConfig.detailType.length() > 0)) {
                if (i > 0)
                    str = str + " and ";
                str = str + "detail_type" + " = " + DatabaseUtils.sqlEscapeString(paramDefaultReceiveConfig.detailType);
                i++;
            }
            if ((paramDefaultReceiveConfig.packageName != null) && (paramDefaultReceiveConfig.packageName.length() > 0)) {
                if (i > 0)
                    str = str + " and ";
                str = str + "package" + " = " + DatabaseUtils.sqlEscapeString(paramDefaultReceiveConfig.packageName);
                i++;
            }
            if (paramDefaultReceiveConfig.timeValue > 0L) {
                if (i > 0)
                    str = str + " and ";
                str = str + "modified" + " = " + paramDefaultReceiveConfig.timeValue;
                i++;
            }
            if (paramDefaultReceiveConfig.retryCount >= 0) {
                if (i > 0)
                    str = str + " and ";
                str = str + "type" + " = " + paramDefaultReceiveConfig.retryCount;
            }
        }
        return str;
    }

    /**
     * Saves by history_id. It first looks up rows with that id, then updates them if any exist and
     * the id is non-negative, and otherwise inserts a new row. Returns 1, or -100 when the insert
     * fails; the update count is not reported.
     */
    public final int saveRecord(ReceiveConfig receiveConfig) {
        int i = 1;
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("history_id", Integer.valueOf(receiveConfig.id));
        localContentValues.put("id", receiveConfig.contentId);
        localContentValues.put("detail_type", receiveConfig.detailType);
        localContentValues.put("package", receiveConfig.packageName);
        // A zero time leaves modified out, so an insert stores null and an update keeps the stored
        // value.
        if (receiveConfig.timeValue != 0L)
            localContentValues.put("modified", Long.valueOf(receiveConfig.timeValue));
        localContentValues.put("type", Integer.valueOf(receiveConfig.retryCount));
        // Lookup filter whose id is copied from the record; queryRecords returns null when nothing
        // matches, which sends the save to the insert branch.
        DefaultReceiveConfig localDefaultReceiveConfig = new DefaultReceiveConfig();
        localDefaultReceiveConfig.id = receiveConfig.id;
        ReceiveConfig[] arrayOfReceiveConfig = queryRecords(localDefaultReceiveConfig);
        // A read-only connection is replaced by a writable one
        if ((database != null) && (database.isOpen())) {
            if (database.isReadOnly()) {
                database.close();
                database = getWritableDatabase();
            }
        } else {
            // No open connection yet, so a writable one is opened directly.
            database = getWritableDatabase();
        }
        SQLiteDatabase localSQLiteDatabase = database;
        if ((arrayOfReceiveConfig != null) && (receiveConfig.id >= 0)) {
            // An update writes is_public only when enabled is true, so an existing row keeps its
            // stored flag when enabled is false.
            if (receiveConfig.enabled)
                localContentValues.put("is_public", Boolean.valueOf(receiveConfig.enabled));
            localSQLiteDatabase.update("history", localContentValues, "history_id = '" + receiveConfig.id + "'", null);
        } else {
            // A new row always takes is_public from enabled, whether it is true or false.
            localContentValues.put("is_public", Boolean.valueOf(receiveConfig.enabled));
            if (localSQLiteDatabase.insert("history", null, localContentValues) < 0L)
                i = -100;
        }
        return i;
    }

    /**
     * Finds one row whose content id and type both match. Returns null when id is null or empty,
     * or when no row matches.
     */
    public final ReceiveConfig queryRecord(String id, int type) {
        ReceiveConfig localReceiveConfig = null;
        SQLiteDatabase localSQLiteDatabase = openDatabase();
        if ((id != null) && (id.length() > 0)) {
            String sql = QUERY_TABLE_SPECIFIED_COLUMNS;
            sql = sql + " where " + "id" + " = " + DatabaseUtils.sqlEscapeString(id);
            sql = sql + " AND " + "type" + " = " + "'" + type + "'";
            sql = sql + " limit 1";

            Cursor localCursor = localSQLiteDatabase.rawQuery(sql, null);
            // Because of limit 1 the count is 0 or 1, so a count of 1 means a match was found.
            if (localCursor.getCount() == 1) {
                localReceiveConfig = new ReceiveConfig();
                localCursor.moveToFirst();
                // Columns 0 to 4 follow the CREATE TABLE order. is_public and type are looked up
                // by name because the schema upgrade appends them with ALTER TABLE.
                localReceiveConfig.id = localCursor.getInt(0);
                localReceiveConfig.contentId = localCursor.getString(1);
                localReceiveConfig.detailType = localCursor.getString(2);
                localReceiveConfig.packageName = localCursor.getString(3);
                localReceiveConfig.timeValue = localCursor.getLong(4);
                // is_public holds the integer form of a boolean, so only 1 counts as enabled.
                localReceiveConfig.enabled = (localCursor.getInt(localCursor.getColumnIndex("is_public")) == 1);
                localReceiveConfig.retryCount = localCursor.getInt(localCursor.getColumnIndex("type"));
            }
            closeCursor(localCursor);
        }
        return localReceiveConfig;
    }

    /**
     * Returns every row that matches the filter, or the whole table when the filter yields no
     * clause. Returns null rather than an empty array when no row matches. Example: a filter with
     * only contentId "abc" set runs select * from history where id = 'abc'.
     */
    public final ReceiveConfig[] queryRecords(DefaultReceiveConfig defaultReceiveConfig) {
        ReceiveConfig[] arrayOfReceiveConfig = null;
        SQLiteDatabase localSQLiteDatabase = openDatabase();
        String str = "select * from history";
        String whereClause = buildWhereClause(defaultReceiveConfig);
        if ((whereClause != null) && (whereClause.length() > 0))
            str = QUERY_TABLE_SPECIFIED_COLUMNS + " where " + whereClause;
        Cursor cursor = localSQLiteDatabase.rawQuery(str, null);
        if (cursor.getCount() > 0) {
            arrayOfReceiveConfig = new ReceiveConfig[cursor.getCount()];
            cursor.moveToFirst();
            // Fills one element per row and advances the cursor after each, so element i holds row
            // i.
            for (int i = 0; i < cursor.getCount(); i++) {
                arrayOfReceiveConfig[i] = new ReceiveConfig();
                if (arrayOfReceiveConfig[i] != null) {
                    arrayOfReceiveConfig[i].id = cursor.getInt(0);
                    arrayOfReceiveConfig[i].contentId = cursor.getString(1);
                    arrayOfReceiveConfig[i].detailType = cursor.getString(2);
                    arrayOfReceiveConfig[i].packageName = cursor.getString(3);
                    arrayOfReceiveConfig[i].timeValue = cursor.getLong(4);
                    arrayOfReceiveConfig[i].enabled = (cursor.getInt(cursor.getColumnIndex("is_public")) == 1);
                    arrayOfReceiveConfig[i].retryCount = cursor.getInt(cursor.getColumnIndex("type"));
                }
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return arrayOfReceiveConfig;
    }

    /**
     * Returns the rows for the given package together with rows that have no package, newest
     * modified first. Returns null when packageName is null or empty, or when nothing matches.
     */
    public final ReceiveConfig[] queryRecordsByPackage(String packageName, List<String> detailTypeList) {
        ReceiveConfig[] arrayOfReceiveConfig = null;
        SQLiteDatabase localSQLiteDatabase = openDatabase();
        if ((packageName != null) && (packageName.length() > 0)) {
            String str = "select * from history";
            str = str + " where (" + "package" + " = " + DatabaseUtils.sqlEscapeString(packageName) + " or " + "package" + " is null" + ")";
            // A non-empty list adds an or-group, so a row must match one of the detail types; a
            // null or empty list leaves detail_type unfiltered.
            if ((detailTypeList != null) && (!detailTypeList.isEmpty())) {
                str = str + " and ( ";
                int i = 0;
                for (String detailType : detailTypeList) {
                    // The flag i puts " or " before every term after the first. Example: the list
                    // [x, y] gives ( detail_type = 'x' or detail_type = 'y' ).
                    if (i != 0)
                        str = str + " or ";
                    // String.valueOf turns a null list element into the text "null" before it is
                    // escaped.
                    str = str + "detail_type" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(detailType));
                    i = 1;
                }
                str = str + " ) ";
            }
            str = str + " order by " + "modified" + " desc";
            Cursor cursor = localSQLiteDatabase.rawQuery(str, null);
            if (cursor.getCount() > 0) {
                arrayOfReceiveConfig = new ReceiveConfig[cursor.getCount()];
                cursor.moveToFirst();
                for (int j = 0; j < cursor.getCount(); j++) {
                    arrayOfReceiveConfig[j] = new ReceiveConfig();
                    if (arrayOfReceiveConfig[j] != null) {
                        arrayOfReceiveConfig[j].id = cursor.getInt(0);
                        arrayOfReceiveConfig[j].contentId = cursor.getString(1);
                        arrayOfReceiveConfig[j].detailType = cursor.getString(2);
                        arrayOfReceiveConfig[j].packageName = cursor.getString(3);
                        arrayOfReceiveConfig[j].timeValue = cursor.getLong(4);
                        arrayOfReceiveConfig[j].enabled = (cursor.getInt(cursor.getColumnIndex("is_public")) == 1);
                        arrayOfReceiveConfig[j].retryCount = cursor
                                .getInt(cursor.getColumnIndex("type"));
                    }
                    cursor.moveToNext();
                }
            }
            closeCursor(cursor);
        }
        return arrayOfReceiveConfig;
    }

    /**
     * Returns the number of rows deleted. An empty where clause skips the delete and returns 0, so
     * a null or unset filter does not clear the table.
     */
    public final int deleteRecords(DefaultReceiveConfig defaultReceiveConfig) {
        int i = 0;
        String whereClause = buildWhereClause(defaultReceiveConfig);
        if ((whereClause != null) && (whereClause.length() > 0))
            i = openDatabase().delete("history", whereClause, null);
        return i;
    }

    @Override
    public final void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        // The create runs in a transaction. If it fails, the exception is caught and ignored,
        // endTransaction rolls back and no table is created.
        paramSQLiteDatabase.beginTransaction();
        try {
            paramSQLiteDatabase.execSQL("CREATE TABLE history (history_id INTEGER PRIMARY KEY, id TEXT NOT NULL, detail_type TEXT, package TEXT, modified INTEGER, is_public INTEGER, type INTEGER)");
            paramSQLiteDatabase.setTransactionSuccessful();
        } catch (Exception localException) {
            localException.toString();
        } finally {
            paramSQLiteDatabase.endTransaction();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        // The migrations run in sequence, and each one moves paramInt1 to the next version.
        // Example: going from 1 to 3 adds is_public, then adds type, then ends at 3 with no
        // rebuild.
        if (paramInt1 == 1) {
            paramSQLiteDatabase.beginTransaction();
            try {
                // Existing rows get is_public 1 from the column default.
                paramSQLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME + " ADD is_public INTEGER DEFAULT 1;");
                paramSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception localException) {
                localException.toString();
            } finally {
                paramSQLiteDatabase.endTransaction();
            }
            paramInt1 = 2;
        }
        if (paramInt1 == 2) {
            paramSQLiteDatabase.beginTransaction();
            try {
                // Existing rows get type -1 until the backfill below replaces it.
                paramSQLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME + " ADD type INTEGER DEFAULT -1;");
                paramSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.toString();
            } finally {
                paramSQLiteDatabase.endTransaction();
            }
            // Backfill: in one transaction, each content item's itemType is written to the history
            // rows whose id equals its itemId.
            List<ContentItem>  contentItems = ContentDatabase.getInstance(context).findByDetailTypes(null);
            paramSQLiteDatabase.beginTransaction();
            try {
                for (ContentItem item : contentItems) {
                    ContentValues localContentValues = new ContentValues();
                    localContentValues.put("type", Integer.valueOf(item.itemType));
                    int i = paramSQLiteDatabase.update(TABLE_NAME, localContentValues, "id = ?",
                            new String[]{String.valueOf(item.itemId)});
                    String str = "upgradeToVersion3: id=" + item.itemId + ", type=" + item.itemType + ", result=" + i;
                }

                paramSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception localException4) {
               localException4.toString();
            } finally {
                paramSQLiteDatabase.endTransaction();
            }
            paramInt1 = 3;
        }
        // If the steps above do not end at the new version, the table is dropped and recreated
        // empty, and every stored row is lost.
        if (paramInt1 != paramInt2) {
            paramSQLiteDatabase.beginTransaction();
            try {
                paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                paramSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception localException5) {
                localException5.toString();
            } finally {
                paramSQLiteDatabase.endTransaction();
            }
            // Recreates the table with the full current schema, including is_public and type.
            onCreate(paramSQLiteDatabase);
        }
    }
}
