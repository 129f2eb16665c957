/*
 * Stores relation records in the SQLite table content_relation, where a row is matched by the pair
 * of id and request_type and can also be found by a second pair, reference_id and reference_type.
 * save and readItem map RawReferenceInfo.extraId to reference_id and seqId to reference_type.
 * findByReference and deleteByReference select rows by that second pair. A single process-wide
 * instance caches one handle that readDatabase and writeDatabase reopen as needed. onUpgrade moves
 * version-1 files to version 2 and fills both new type columns from ContentDatabase items of
 * detail type RelationMessage.
 */
package com.dalratix.android.infosound.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.RawReferenceInfo;

import java.util.ArrayList;
import java.util.List;

public final class RelationDatabase extends SQLiteOpenHelper {
    /**
     * Created by the first getInstance call and reused afterwards, so the Context from that call
     * is the one kept.
     */
    private static RelationDatabase instance = null;
    /**
     * Used only by onUpgrade to reach ContentDatabase.
     */
    private final Context context;
    /**
     * One handle shared by every method, either readable or writable; only getInstance is
     * synchronized.
     */
    private SQLiteDatabase database = null;

    private RelationDatabase(Context paramContext) {
	// Schema version 2: a new file runs onCreate, and a version-1 file runs onUpgrade.
	super(paramContext, "Infosound.content.relation.db", null, 2);
	this.context = paramContext;
    }

    private SQLiteDatabase readDatabase() {
	// Reuses the cached handle while it is open; the first open may run onCreate or onUpgrade.
	if ((this.database == null) || (!this.database.isOpen()))
	    this.database = getReadableDatabase();
	return this.database;
    }

    public static synchronized RelationDatabase getInstance(Context paramContext) {
	// getInstance is synchronized, so two threads calling it at once cannot build two helpers for
	// the same file.
	if (instance == null)
	    instance = new RelationDatabase(paramContext);
	return instance;
    }

    private static void closeCursor(Cursor paramCursor) {
	if ((paramCursor != null) && (!paramCursor.isClosed()))
	    paramCursor.close();
    }

    // Reopens the database for writing if it is closed or read-only.
    private SQLiteDatabase writeDatabase() {
	if ((this.database != null) && (this.database.isOpen())) {
	    // The read-only handle is closed before a writable one is requested, so later reads get
	    // the writable handle too.
	    if (this.database.isReadOnly()) {
		this.database.close();
		this.database = getWritableDatabase();
	    }
	} else
	    this.database = getWritableDatabase();
	return this.database;
    }

    /**
     * Returns one entry per row whose reference_id and reference_type match the arguments, with
     * only id and requestType filled in. The list is empty when no row matches.
     */
    private List<RawReferenceInfo> findByReference(String paramString,
	    int paramInt) {
	String str = "findReference():" + paramString;
	ArrayList localArrayList = new ArrayList();
	SQLiteDatabase localSQLiteDatabase = readDatabase();
	String[] arrayOfString1 = new String[2];
	arrayOfString1[0] = "id";
	arrayOfString1[1] = "request_type";
	String[] arrayOfString2 = new String[2];
	arrayOfString2[0] = paramString;
	arrayOfString2[1] = String.valueOf(paramInt);
	// Columns are read by position below: index 0 is id and index 1 is request_type.
	Cursor localCursor = localSQLiteDatabase.query("content_relation",
		arrayOfString1, "reference_id = ? AND reference_type = ?",
		arrayOfString2, null, null, null);
	// moveToFirst returns false on an empty result, which skips the loop.
	if ((localCursor != null) && (localCursor.moveToFirst())) {
	    do {
		RawReferenceInfo localRawReferenceInfo = new RawReferenceInfo();
		localRawReferenceInfo.id = localCursor.getString(0);
		localRawReferenceInfo.requestType = localCursor.getInt(1);
		localArrayList.add(localRawReferenceInfo);
	    } while (localCursor.moveToNext());
	}
	closeCursor(localCursor);
	return localArrayList;
    }

    /**
     * Upserts by the pair (id, requestType). If readItem finds a row, every row with that pair is
     * updated; otherwise a new row is inserted. Returns 1 on the update path and on a successful
     * insert, and -100 when insert fails.
     */
    public final int save(RawReferenceInfo paramRawReferenceInfo) {
	int i = 1;
	ContentValues localContentValues = new ContentValues();
	localContentValues.put("id", paramRawReferenceInfo.id);
	localContentValues.put("type", paramRawReferenceInfo.type);
	localContentValues
		.put("reference_raw_id", paramRawReferenceInfo.referenceRawId);
	// extraId goes into reference_id, and seqId goes into reference_type below; readItem applies
	// the same mapping in reverse.
	localContentValues.put("reference_id", paramRawReferenceInfo.extraId);
	localContentValues
		.put("custom_property", paramRawReferenceInfo.customProperty);
	localContentValues.put("request_type", Integer.valueOf(paramRawReferenceInfo.requestType));
	localContentValues.put("reference_type", Integer.valueOf(paramRawReferenceInfo.seqId));
	String str = "ID:" + paramRawReferenceInfo.id;
	// Runs before writeDatabase because readItem may leave a read-only handle, which writeDatabase
	// then replaces.
	RawReferenceInfo localRawReferenceInfo = readItem(paramRawReferenceInfo.id,
		paramRawReferenceInfo.requestType);
	SQLiteDatabase localSQLiteDatabase = writeDatabase();
	if (localRawReferenceInfo != null) {
	    String[] arrayOfString = new String[2];
	    arrayOfString[0] = paramRawReferenceInfo.id;
	    arrayOfString[1] = String.valueOf(paramRawReferenceInfo.requestType);
	    // The update's row count is not checked, so this path always returns 1.
	    localSQLiteDatabase.update("content_relation", localContentValues,
		    "id = ? AND request_type = ?", arrayOfString);
	} else if (localSQLiteDatabase.insert("content_relation", null,
		localContentValues) < 0L) {
	    i = -100;
	}
	return i;
    }

    /**
     * Returns the first row that matches both id and request_type, or null when none matches.
     * Columns are found by name.
     */
    public final RawReferenceInfo readItem(String paramString,
	    int paramInt) {
	String str1 = "read():" + paramString;
	String str2 = "select * from content_relation";
	String[] arrayOfString = null;
	// With a null or empty id no filter is added, so the first row of the whole table is mapped.
	if ((paramString != null) && (paramString.length() > 0)) {
	    str2 = str2 + " where id = ?";
	    str2 = str2 + " AND request_type = ?";
	    arrayOfString = new String[] { paramString, String.valueOf(paramInt) };
	}
	Cursor localCursor = readDatabase().rawQuery(str2, arrayOfString);
	RawReferenceInfo localRawReferenceInfo = null;
	String str3 = "getCount:" + localCursor.getCount();
	int i = localCursor.getCount();
	// Only the first row is mapped, even when the pair occurs more than once.
	if (i > 0) {
	    localRawReferenceInfo = new RawReferenceInfo();
	    localCursor.moveToFirst();
	    localRawReferenceInfo.id = localCursor.getString(localCursor
		    .getColumnIndex("id"));
	    localRawReferenceInfo.type = localCursor.getString(localCursor
		    .getColumnIndex("type"));
	    localRawReferenceInfo.referenceRawId = localCursor.getBlob(localCursor
		    .getColumnIndex("reference_raw_id"));
	    localRawReferenceInfo.extraId = localCursor.getString(localCursor
		    .getColumnIndex("reference_id"));
	    localRawReferenceInfo.customProperty = localCursor
		    .getString(localCursor
			    .getColumnIndex("custom_property"));
	    localRawReferenceInfo.requestType = localCursor
		    .getInt(localCursor.getColumnIndex("request_type"));
	    localRawReferenceInfo.seqId = localCursor
		    .getInt(localCursor.getColumnIndex("reference_type"));
	}
	closeCursor(localCursor);
	return localRawReferenceInfo;
    }

    /**
     * Removes every row with this id and request type; when no row matches, nothing changes.
     */
    public final void delete(String paramString, int paramInt) {
	String str = "delete():" + paramString;
	SQLiteDatabase localSQLiteDatabase = readDatabase();
	String[] arrayOfString = new String[2];
	arrayOfString[0] = paramString;
	arrayOfString[1] = String.valueOf(paramInt);
	localSQLiteDatabase.delete("content_relation",
		"id = ? AND request_type = ?", arrayOfString);
    }

    /**
     * Reads the matching rows before deleting them, so the returned list describes the rows
     * removed, by id and request type only.
     */
    public final List<RawReferenceInfo> deleteByReference(String paramString, int paramInt) {
	String str = "deleteReference():" + paramString;
	List localList = findByReference(paramString, paramInt);
	writeDatabase().delete("content_relation",
		"reference_id = ? AND reference_type = ?",
		new String[] { paramString, String.valueOf(paramInt) });
	return localList;
    }

    @Override
    public final void onCreate(SQLiteDatabase paramSQLiteDatabase) {
	paramSQLiteDatabase.beginTransaction();
	try {
	    // Creates the version-2 schema directly, so a new file never passes through onUpgrade.
	    paramSQLiteDatabase
		    .execSQL("CREATE TABLE content_relation (id TEXT, type TEXT, reference_raw_id BLOB, reference_id TEXT, custom_property TEXT, request_type INTEGER, reference_type INTEGER)");
	    paramSQLiteDatabase.setTransactionSuccessful();
	    // The finally block still runs after this return and commits the marked transaction.
	    return;
	} catch (Exception localException) {
	    // An exception leaves the transaction unmarked, so endTransaction rolls it back and the
	    // error is not rethrown.
	    localException.toString();
	} finally {
	    paramSQLiteDatabase.endTransaction();
	}
    }

    @Override
    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase,
	    int paramInt1, int paramInt2) {
	// Version 1 to 2: the table is rebuilt with exactly the five listed columns and its rows are
	// copied across. Then request_type and reference_type are added, each with default -1.
	if (paramInt1 == 1) {
	    paramSQLiteDatabase.beginTransaction();
	    try {
		paramSQLiteDatabase
			.execSQL("CREATE TABLE temp (id TEXT, type TEXT, reference_raw_id BLOB, reference_id TEXT, custom_property TEXT)");
		paramSQLiteDatabase
			.execSQL("INSERT INTO temp (id, type, reference_raw_id, reference_id, custom_property) SELECT id, type, reference_raw_id, reference_id, custom_property FROM content_relation");
		paramSQLiteDatabase.execSQL("DROP TABLE content_relation");
		paramSQLiteDatabase
			.execSQL("ALTER TABLE temp RENAME TO content_relation");
		paramSQLiteDatabase
			.execSQL("ALTER TABLE content_relation ADD request_type INTEGER DEFAULT -1;");
		paramSQLiteDatabase
			.execSQL("ALTER TABLE content_relation ADD reference_type INTEGER DEFAULT -1;");
		paramSQLiteDatabase.setTransactionSuccessful();
	    } catch (Exception localException1) {
		localException1.toString();
	    } finally {
		paramSQLiteDatabase.endTransaction();
	    }
	    // Fill in the new type columns from the stored content items.
	    List<ContentItem> localList = ContentDatabase
		    .getInstance(this.context)
		    .findByDetailType("RelationMessage");
	    // Runs in its own transaction after the rebuild. Both columns get the same value: an item
	    // with itemId "a" and itemType 2 sets request_type and reference_type to 2 on every row
	    // with id "a".
	    paramSQLiteDatabase.beginTransaction();
	    try {
		for (ContentItem localContentItem : localList) {
		    ContentValues localContentValues = new ContentValues();
		    localContentValues.put("request_type",
			    Integer.valueOf(localContentItem.itemType));
		    localContentValues.put("reference_type",
			    Integer.valueOf(localContentItem.itemType));
		    String[] arrayOfString = new String[1];
		    arrayOfString[0] = localContentItem.itemId;
		    int i = paramSQLiteDatabase.update("content_relation",
			    localContentValues, "id = ?", arrayOfString);
		    String str = "upgradeToVersion2: id=" + localContentItem.itemId
			    + ", type=" + localContentItem.itemType
			    + ", result=" + i;
		}
		paramSQLiteDatabase.setTransactionSuccessful();
	    } catch (Exception localException2) {
		localException2.toString();
	    } finally {
		paramSQLiteDatabase.endTransaction();
	    }
	    paramInt1 = 2;
	}
	// No migration path to the requested version: recreate the table.
	if (paramInt1 != paramInt2) {
	    // Any start version that the step above does not carry to paramInt2 drops the table with
	    // all its rows, and onCreate then builds it empty.
	    paramSQLiteDatabase.beginTransaction();
	    try {
		paramSQLiteDatabase
			.execSQL("DROP TABLE IF EXISTS content_relation");
		paramSQLiteDatabase.setTransactionSuccessful();
	    } catch (Exception localException3) {
		localException3.toString();
	    } finally {
		paramSQLiteDatabase.endTransaction();
	    }
	    onCreate(paramSQLiteDatabase);
	}
    }
}
