/*
 * Stores prefetch reference records in the SQLite table content_prefetch, where a row is matched
 * by the pair of id and request_type. A single process-wide instance from getInstance caches one
 * database handle, which readDatabase and writeDatabase reopen as needed. save looks the pair up
 * with readItem and then updates or inserts. The delete methods remove rows by that pair or by
 * reference_seq_id. onCreate and onUpgrade run when the helper opens the file, and the upgrade to
 * version 3 fills the new request_type column from items held in ContentDatabase.
 */
package com.dalratix.android.infosound.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.ReferenceInfo;

import java.util.ArrayList;
import java.util.List;

public final class PrefetchDatabase extends SQLiteOpenHelper {
    /**
     * Created by the first getInstance call and reused afterwards, so the Context passed on that
     * first call is the one kept.
     */
    private static PrefetchDatabase instance = null;
    /**
     * Used only by onUpgrade, which needs it to reach ContentDatabase.
     */
    private Context context = null;
    /**
     * One handle shared by every method; it may be readable or writable. Only getInstance is
     * synchronized, so this field is read and replaced without a lock.
     */
    private SQLiteDatabase database = null;

    private PrefetchDatabase(Context paramContext) {
	// Schema version 3: a new file runs onCreate, and a file stored at a lower version runs
	// onUpgrade.
	super(paramContext, "Infosound.content.prefetch.db", null, 3);
	this.context = paramContext;
    }

    private SQLiteDatabase readDatabase() {
	// Reuses the cached handle while it is open; otherwise the helper opens it, which may run
	// onCreate or onUpgrade on the first open. A writable handle left by writeDatabase is returned
	// here as well.
	if ((this.database == null) || (!this.database.isOpen()))
	    this.database = getReadableDatabase();
	return this.database;
    }

    public static synchronized PrefetchDatabase getInstance(Context paramContext) {
	// getInstance is synchronized, so two threads calling it at once cannot build two helpers for
	// the same file.
	if (instance == null)
	    instance = new PrefetchDatabase(paramContext);
	return instance;
    }

    private static void closeCursor(Cursor paramCursor) {
	if ((paramCursor != null) && (!paramCursor.isClosed()))
	    paramCursor.close();
    }

    // Reopens the database for writing if it is closed or read-only.
    private SQLiteDatabase writeDatabase() {
	if ((this.database != null) && (this.database.isOpen())) {
	    // The read-only handle is closed before a writable one is requested, so later reads
	    // through readDatabase get the writable handle too.
	    if (this.database.isReadOnly()) {
		this.database.close();
		this.database = getWritableDatabase();
	    }
	} else
	    this.database = getWritableDatabase();
	return this.database;
    }

    /**
     * Returns one entry for each row whose reference_seq_id equals the argument, filling in only
     * id and requestType. The list is empty when no row matches.
     */
    private List<ReferenceInfo> findByReferenceSeq(int paramInt) {
	String str = "findReference():" + paramInt;
	ArrayList localArrayList = new ArrayList();
	SQLiteDatabase localSQLiteDatabase = readDatabase();
	String[] arrayOfString1 = new String[2];
	arrayOfString1[0] = "id";
	arrayOfString1[1] = "request_type";
	String[] arrayOfString2 = new String[1];
	arrayOfString2[0] = String.valueOf(paramInt);
	// Columns are read by position below, so index 0 is id and index 1 is request_type, in the
	// order set in the projection.
	Cursor localCursor = localSQLiteDatabase.query("content_prefetch",
		arrayOfString1, "reference_seq_id = ?", arrayOfString2, null,
		null, null);
	// moveToFirst returns false on an empty result, which skips the loop.
	if ((localCursor != null) && (localCursor.moveToFirst())) {
	    do {
		ReferenceInfo localReferenceInfo = new ReferenceInfo();
		localReferenceInfo.id = localCursor.getString(0);
		localReferenceInfo.requestType = localCursor.getInt(1);
		localArrayList.add(localReferenceInfo);
	    } while (localCursor.moveToNext());
	}
	closeCursor(localCursor);
	return localArrayList;
    }

    /**
     * Upserts by the pair (id, requestType). If readItem finds a row, every row with that pair is
     * updated with all seven columns; otherwise a new row is inserted. Returns 1 on the update
     * path and on a successful insert, and -100 when insert reports failure with a negative row
     * id.
     */
    public final int save(ReferenceInfo paramReferenceInfo) {
	int i = 1;
	ContentValues localContentValues = new ContentValues();
	localContentValues.put("id", paramReferenceInfo.id);
	localContentValues.put("type", paramReferenceInfo.type);
	localContentValues.put("reference_raw_id", paramReferenceInfo.referenceRawId);
	localContentValues
		.put("request_delay", Integer.valueOf(paramReferenceInfo.requestDelay));
	localContentValues.put("reference_seq_id",
		Integer.valueOf(paramReferenceInfo.referenceSeqId));
	localContentValues.put("custom_property", paramReferenceInfo.customProperty);
	localContentValues.put("request_type", Integer.valueOf(paramReferenceInfo.requestType));
	String str = "ID:" + paramReferenceInfo.id;
	// Runs before writeDatabase because readItem goes through readDatabase, which may leave a
	// read-only handle; writeDatabase then replaces it.
	ReferenceInfo localReferenceInfo = readItem(paramReferenceInfo.id,
		paramReferenceInfo.requestType);
	SQLiteDatabase localSQLiteDatabase = writeDatabase();
	if (localReferenceInfo != null) {
	    String[] arrayOfString = new String[2];
	    arrayOfString[0] = paramReferenceInfo.id;
	    arrayOfString[1] = String.valueOf(paramReferenceInfo.requestType);
	    // The update's row count is not checked, so this path always returns 1.
	    localSQLiteDatabase.update("content_prefetch", localContentValues,
		    "id = ? AND request_type = ?", arrayOfString);
	} else if (localSQLiteDatabase.insert("content_prefetch", null,
		localContentValues) < 0L) {
	    i = -100;
	}
	return i;
    }

    /**
     * Returns the first row that matches both id and request_type, or null when none matches.
     * Columns are found by name, so their order in the table does not matter.
     */
    public final ReferenceInfo readItem(String paramString, int paramInt) {
	String str1 = "read():" + paramString;
	String str2 = "select * from content_prefetch";
	String[] arrayOfString = null;
	// With a null or empty id no filter is added, so the query reads the whole table and maps its
	// first row, whatever that row's id or request type.
	if ((paramString != null) && (paramString.length() > 0)) {
	    str2 = str2 + " where id = ?";
	    str2 = str2 + " AND request_type = ?";
	    arrayOfString = new String[] { paramString, String.valueOf(paramInt) };
	}
	Cursor localCursor = readDatabase().rawQuery(str2, arrayOfString);
	ReferenceInfo localReferenceInfo = null;
	String str3 = "getCount:" + localCursor.getCount();
	int i = localCursor.getCount();
	// Only the first row is mapped, even when the pair occurs more than once.
	if (i > 0) {
	    localReferenceInfo = new ReferenceInfo();
	    localCursor.moveToFirst();
	    localReferenceInfo.id = localCursor.getString(localCursor
		    .getColumnIndex("id"));
	    localReferenceInfo.type = localCursor.getString(localCursor
		    .getColumnIndex("type"));
	    localReferenceInfo.referenceRawId = localCursor.getBlob(localCursor
		    .getColumnIndex("reference_raw_id"));
	    localReferenceInfo.requestDelay = localCursor.getInt(localCursor
		    .getColumnIndex("request_delay"));
	    localReferenceInfo.referenceSeqId = localCursor.getInt(localCursor
		    .getColumnIndex("reference_seq_id"));
	    localReferenceInfo.customProperty = localCursor.getString(localCursor
		    .getColumnIndex("custom_property"));
	    localReferenceInfo.requestType = localCursor.getInt(localCursor
		    .getColumnIndex("request_type"));
	}
	closeCursor(localCursor);
	return localReferenceInfo;
    }

    /**
     * Reads the matching rows before deleting them, so the returned list describes the removed
     * rows, by id and request type only.
     */
    public final List<ReferenceInfo> deleteByReferenceSeq(int paramInt) {
	String str = "deleteReference():" + paramInt;
	List localList = findByReferenceSeq(paramInt);
	writeDatabase().delete("content_prefetch",
		"reference_seq_id = '" + paramInt + "'", null);
	return localList;
    }

    /**
     * Removes every row with this id and request type; when no row matches, nothing changes and no
     * error is raised.
     */
    public final void delete(String paramString, int paramInt) {
	String str = "delete():" + paramString;
	SQLiteDatabase localSQLiteDatabase = readDatabase();
	String[] arrayOfString = new String[2];
	arrayOfString[0] = paramString;
	arrayOfString[1] = String.valueOf(paramInt);
	localSQLiteDatabase.delete("content_prefetch",
		"id = ? AND request_type = ?", arrayOfString);
    }

    @Override
    public final void onCreate(SQLiteDatabase paramSQLiteDatabase) {
	// Creates the version-3 schema directly, so a new file never passes through onUpgrade.
	paramSQLiteDatabase.beginTransaction();
	try {
	    paramSQLiteDatabase
		    .execSQL("CREATE TABLE content_prefetch (id TEXT, type TEXT, reference_raw_id BLOB, request_delay INTEGER, reference_seq_id INTEGER, custom_property TEXT, request_type INTEGER)");
	    paramSQLiteDatabase.setTransactionSuccessful();
	    // Returning inside try still runs the finally block, and that block commits because the
	    // transaction was marked successful.
	    return;
	} catch (Exception localException) {
	    // An exception leaves the transaction unmarked, so endTransaction rolls it back and the
	    // error does not reach the caller.
	    localException.toString();
	} finally {
	    paramSQLiteDatabase.endTransaction();
	}
    }

    @Override
    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase,
	    int paramInt1, int paramInt2) {
	// The schema moves forward one version at a time, and each step rewrites paramInt1 so the next
	// check picks it up. Starting at 1 runs both steps and ends at 3. This step adds
	// custom_property, and existing rows hold NULL in it.
	if (paramInt1 == 1) {
	    paramSQLiteDatabase.beginTransaction();
	    try {
		paramSQLiteDatabase
			.execSQL("ALTER TABLE content_prefetch ADD custom_property TEXT;");
		paramSQLiteDatabase.setTransactionSuccessful();
	    } catch (Exception localException1) {
		localException1.toString();
	    } finally {
		paramSQLiteDatabase.endTransaction();
	    }
	    paramInt1 = 2;
	}
	// Version 2 to 3: the table is rebuilt with exactly the six listed columns and its rows are
	// copied across. Then request_type is added with default -1, so every existing row reads -1
	// until the update loop below sets it.
	if (paramInt1 == 2) {
	    paramSQLiteDatabase.beginTransaction();
	    try {
		paramSQLiteDatabase
			.execSQL("CREATE TABLE temp (id TEXT, type TEXT, reference_raw_id BLOB, request_delay INTEGER, reference_seq_id INTEGER, custom_property TEXT)");
		paramSQLiteDatabase
			.execSQL("INSERT INTO temp (id, type, reference_raw_id, request_delay, reference_seq_id, custom_property) SELECT id, type, reference_raw_id, request_delay, reference_seq_id, custom_property FROM content_prefetch");
		paramSQLiteDatabase.execSQL("DROP TABLE content_prefetch");
		paramSQLiteDatabase
			.execSQL("ALTER TABLE temp RENAME TO content_prefetch");
		paramSQLiteDatabase
			.execSQL("ALTER TABLE content_prefetch ADD request_type INTEGER DEFAULT -1;");
		paramSQLiteDatabase.setTransactionSuccessful();
	    } catch (Exception localException2) {
		localException2.toString();
	    } finally {
		paramSQLiteDatabase.endTransaction();
	    }
	    // Fill in the new request_type column from the stored content items.
	    List<ContentItem> localList = ContentDatabase
		    .getInstance(this.context)
		    .findByDetailType("PrefetchMessage");
	    // Runs in its own transaction, after the rebuild has committed or rolled back. For each
	    // item, every row with the item's id gets that item's itemType; an id with no row updates
	    // nothing.
	    paramSQLiteDatabase.beginTransaction();
	    try {
		for (ContentItem localContentItem : localList) {
		    ContentValues localContentValues = new ContentValues();
		    localContentValues.put("request_type",
			    Integer.valueOf(localContentItem.itemType));
		    String[] arrayOfString = new String[1];
		    arrayOfString[0] = localContentItem.itemId;
		    int i = paramSQLiteDatabase.update("content_prefetch",
			    localContentValues, "id = ?", arrayOfString);
		    String str = "upgradeToVersion4: id=" + localContentItem.itemId
			    + ", type=" + localContentItem.itemType
			    + ", result=" + i;
		}
		paramSQLiteDatabase.setTransactionSuccessful();
	    } catch (Exception localException3) {
		localException3.toString();
	    } finally {
		paramSQLiteDatabase.endTransaction();
	    }
	    paramInt1 = 3;
	}
	// No migration path to the requested version: recreate the table.
	if (paramInt1 != paramInt2) {
	    // Any start version that the steps above do not carry to paramInt2 ends here, and all
	    // stored rows are dropped with the table.
	    paramSQLiteDatabase.beginTransaction();
	    try {
		paramSQLiteDatabase
			.execSQL("DROP TABLE IF EXISTS content_prefetch");
		paramSQLiteDatabase.setTransactionSuccessful();
	    } catch (Exception localException4) {
		localException4.toString();
	    } finally {
		paramSQLiteDatabase.endTransaction();
	    }
	    // Called after the drop transaction has ended; onCreate opens its own transaction to build
	    // an empty version-3 table.
	    onCreate(paramSQLiteDatabase);
	}
    }
}
