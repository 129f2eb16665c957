/*
 * Stores image preview records in the SQLite table content_preview, where a row is matched by the
 * pair of id and request_type. save passes both URL fields through
 * Crypto.encryptStringWithDeviceKey into BLOB columns, and readItem passes those blobs through
 * Crypto.decryptStringWithDeviceKey, so callers work with plain strings. A single process-wide
 * instance shares one cached handle between reads and writes, and save reopens it writable before
 * it changes the table. onUpgrade moves older files to version 3 and fills request_type from
 * ContentDatabase items of detail type PreviewMessage.
 */
package com.dalratix.android.infosound.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.ImageInfo;
import com.dalratix.android.infosound.service.util.Crypto;

import java.util.List;

final class PreviewDatabase extends SQLiteOpenHelper {
	/**
	 * onUpgrade's steps stop at 3, so a higher value here would reach the drop-and-recreate branch
	 * and lose stored rows.
	 */
	private static final int version = 3;

	/**
	 * Needed both for the Crypto calls and for reaching ContentDatabase during an upgrade.
	 */
	private Context context = null;
	/**
	 * Shared by save, readItem and delete; it may be readable or writable at any time, and only
	 * getInstance is synchronized.
	 */
	private SQLiteDatabase database = null;

	/**
	 * These names are shared by save, readItem, delete, onCreate and onUpgrade. Renaming one also
	 * changes the SQL that onUpgrade runs against older files.
	 */
	private final String tableName = "content_preview";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_IMAGE_URL = "image_url";
	private static final String COLUMN_IMAGE_SIZE = "image_size";
	private static final String COLUMN_CONTENT_TYPE = "content_type";
	private static final String COLUMN_IMAGE_EXPORTABLE = "image_exportable";
	private static final String COLUMN_DESCRIPTION_URL = "description_url";
	private static final String COLUMN_CUSTOM_PROPERTY = "custom_property";
	private static final String COLUMN_REQUEST_TYPE = "request_type";

	/**
	 * Built by the first getInstance call; the Context from that call is the one kept.
	 */
	private static PreviewDatabase instance = null;

	private PreviewDatabase(Context context) {
		// A new file runs onCreate, and a file stored at a lower version runs onUpgrade.
		super(context, "Infosound.content.preview.db", null, version);
		this.context = context;
	}

	private SQLiteDatabase readDatabase() {
		// Reuses the cached handle while it is open; the first open may run onCreate or onUpgrade.
		if (this.database == null || !this.database.isOpen()) {
			this.database = getReadableDatabase();
		}
		return this.database;
	}

	public static synchronized PreviewDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new PreviewDatabase(context);
		}
		return instance;
	}

	/**
	 * Upserts by the pair (id, requestType). If readItem finds a row, every row with that pair is
	 * updated; otherwise a new row is inserted. Returns 1 on the update path and on a successful
	 * insert, and -100 when insert fails.
	 */
	public int save(ImageInfo item) {
		int result = 0;

		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, item.id);
		values.put(COLUMN_TYPE, item.type);
		// The encrypt call's result goes into a BLOB column, which readItem reads with getBlob
		// before decrypting.
		values.put(COLUMN_IMAGE_URL,
				Crypto.encryptStringWithDeviceKey(this.context, item.imageUrl));
		values.put(COLUMN_IMAGE_SIZE, item.imageSize);
		values.put(COLUMN_CONTENT_TYPE, item.contentType);
		// A Boolean put into ContentValues is stored as 1 or 0, and readItem turns only 1 back
		// into true.
		values.put(COLUMN_IMAGE_EXPORTABLE, item.imageExportable);
		values.put(COLUMN_DESCRIPTION_URL,
				Crypto.encryptStringWithDeviceKey(this.context, item.descriptionUrl));
		values.put(COLUMN_CUSTOM_PROPERTY, item.customProperty);
		values.put(COLUMN_REQUEST_TYPE, item.requestType);

		String log = "ID:" + item.id;
		// Runs before the handle is switched below, because readItem goes through readDatabase and
		// may leave a read-only handle open.
		ImageInfo info = readItem(item.id, item.requestType);

		// Reopen the database for writing if it is closed or read-only.
		if (this.database != null && this.database.isOpen()) {
			if (this.database.isReadOnly()) {
				this.database.close();
				this.database = getWritableDatabase();
			}
		} else {
			this.database = getWritableDatabase();
		}

		if (info != null) {
			String where = COLUMN_ID + " = ? AND " + COLUMN_REQUEST_TYPE
					+ " = ?";
			String[] whereArgs = { item.id, String.valueOf(item.requestType) };
			// The update's row count is not checked, so this path returns 1 even if no row
			// changed.
			this.database.update(tableName, values, where, whereArgs);
			result = 1;
		} else {
			long id = this.database.insert(tableName, null, values);

			// insert returns -1 on failure, which is mapped to -100.
			result = id >= 0 ? 1 : -100;
		}

		return result;
	}

	/**
	 * Returns the first row that matches both id and request_type, or null when none matches.
	 */
	public ImageInfo readItem(String id, int requestType) {
		ImageInfo item = null;
		String log = "read():" + id;
		String query = "select * from " + tableName;
		String[] selectionArgs = null;
		// With a null or empty id no filter is added, so the first row of the whole table is
		// mapped.
		if (id != null && id.length() > 0) {
			query += " where " + COLUMN_ID + " = ?";
			query += " AND " + COLUMN_REQUEST_TYPE + " = ?";
			selectionArgs = new String[] { id, String.valueOf(requestType) };
		}
		Cursor cursor = readDatabase().rawQuery(query, selectionArgs);
		String countLog = "getCount:" + cursor.getCount();
		// Only the first row is used, even when the pair occurs more than once.
		if (cursor.getCount() > 0) {
			item = new ImageInfo();
			cursor.moveToFirst();
			item.id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
			item.type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
			item.imageUrl = Crypto.decryptStringWithDeviceKey(this.context,
					cursor.getBlob(cursor.getColumnIndex(COLUMN_IMAGE_URL)));
			item.imageSize = cursor.getInt(cursor.getColumnIndex(COLUMN_IMAGE_SIZE));
			item.contentType = cursor.getString(cursor
					.getColumnIndex(COLUMN_CONTENT_TYPE));
			// Any stored value other than 1, including a NULL that getInt reads as 0, gives false.
			item.imageExportable = cursor.getInt(cursor
					.getColumnIndex(COLUMN_IMAGE_EXPORTABLE)) == 1 ? true
					: false;
			item.descriptionUrl = Crypto.decryptStringWithDeviceKey(this.context,
					cursor.getBlob(cursor
							.getColumnIndex(COLUMN_DESCRIPTION_URL)));
			item.customProperty = cursor.getString(cursor
					.getColumnIndex(COLUMN_CUSTOM_PROPERTY));
			item.requestType = cursor.getInt(cursor.getColumnIndex(COLUMN_REQUEST_TYPE));
		}
		// Reached on both the found and the empty path, so the cursor is closed either way.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return item;
	}

	/**
	 * Removes every row with this id and request type; when no row matches, nothing changes.
	 */
	public void delete(String contentId, int requestType) {
		String log = "delete():" + contentId;
		SQLiteDatabase database = readDatabase();
		String where = COLUMN_ID + " = ? AND " + COLUMN_REQUEST_TYPE + " = ?";
		String[] whereArgs = { contentId, String.valueOf(requestType) };
		database.delete(tableName, where, whereArgs);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// Builds all nine columns of version 3 at once, so a new file skips onUpgrade.
			String bldSql = "CREATE TABLE " + tableName + " (" + COLUMN_ID
					+ " TEXT, " + COLUMN_TYPE + " TEXT, " + COLUMN_IMAGE_URL
					+ " BLOB, " + COLUMN_IMAGE_SIZE + " INTEGER, "
					+ COLUMN_CONTENT_TYPE + " TEXT, "
					+ COLUMN_IMAGE_EXPORTABLE + " INTEGER, "
					+ COLUMN_DESCRIPTION_URL + " BLOB, "
					+ COLUMN_CUSTOM_PROPERTY + " TEXT, "
					+ COLUMN_REQUEST_TYPE + " INTEGER)";
			db.execSQL(bldSql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception rolls the transaction back in endTransaction and is not rethrown.
			e.toString();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The schema moves forward one version at a time, and each step rewrites oldVersion for
		// the next check. Starting at 1 runs both steps and ends at 3. This step adds
		// custom_property, which holds NULL in existing rows.
		if (oldVersion == 1) {
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE " + tableName + " ADD "
						+ COLUMN_CUSTOM_PROPERTY + " TEXT;");
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.toString();
			} finally {
				db.endTransaction();
			}
			oldVersion = 2;
		}
		// The table is rebuilt with exactly the eight listed columns and its rows are copied
		// across. Then request_type is added with default -1, which the loop below overwrites for
		// matching ids.
		if (oldVersion == 2) {
			db.beginTransaction();
			try {
				db.execSQL("CREATE TABLE temp (" + COLUMN_ID + " TEXT, "
						+ COLUMN_TYPE + " TEXT, " + COLUMN_IMAGE_URL
						+ " BLOB, " + COLUMN_IMAGE_SIZE + " INTEGER, "
						+ COLUMN_CONTENT_TYPE + " TEXT, "
						+ COLUMN_IMAGE_EXPORTABLE + " INTEGER, "
						+ COLUMN_DESCRIPTION_URL + " BLOB, "
						+ COLUMN_CUSTOM_PROPERTY + " TEXT)");
				db.execSQL("INSERT INTO temp (" + COLUMN_ID + ", "
						+ COLUMN_TYPE + ", " + COLUMN_IMAGE_URL + ", "
						+ COLUMN_IMAGE_SIZE + ", " + COLUMN_CONTENT_TYPE
						+ ", " + COLUMN_IMAGE_EXPORTABLE + ", "
						+ COLUMN_DESCRIPTION_URL + ", "
						+ COLUMN_CUSTOM_PROPERTY + ") SELECT " + COLUMN_ID
						+ ", " + COLUMN_TYPE + ", " + COLUMN_IMAGE_URL + ", "
						+ COLUMN_IMAGE_SIZE + ", " + COLUMN_CONTENT_TYPE
						+ ", " + COLUMN_IMAGE_EXPORTABLE + ", "
						+ COLUMN_DESCRIPTION_URL + ", "
						+ COLUMN_CUSTOM_PROPERTY + " FROM " + tableName);
				db.execSQL("DROP TABLE " + tableName);
				db.execSQL("ALTER TABLE temp RENAME TO " + tableName);
				db.execSQL("ALTER TABLE " + tableName + " ADD "
						+ COLUMN_REQUEST_TYPE + " INTEGER DEFAULT -1;");
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.toString();
			} finally {
				db.endTransaction();
			}
			List<ContentItem> items = ContentDatabase.getInstance(this.context)
					.findByDetailType("PreviewMessage");
			// Runs in its own transaction after the rebuild. For each item, every row with that id
			// gets the item's itemType; an id with no row updates nothing.
			db.beginTransaction();
			try {
				for (ContentItem item : items) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_REQUEST_TYPE, item.itemType);

					String where = COLUMN_ID + " = ?";
					String[] whereArgs = { item.itemId };
					int result = db.update(tableName, values, where, whereArgs);
					String log = "upgradeToVersion3: id=" + item.itemId + ", type=" + item.itemType
							+ ", result=" + result;
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.toString();
			} finally {
				db.endTransaction();
			}
			oldVersion = 3;
		}
		// Any start version that the steps do not carry to newVersion drops the table with all its
		// rows, and onCreate then builds it empty.
		if (oldVersion != newVersion) {
			db.beginTransaction();
			try {
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.toString();
			} finally {
				db.endTransaction();
			}
			onCreate(db);
		}
	}
}
