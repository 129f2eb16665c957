/*
 * Keeps stamp-rally data of four kinds in one SQLite table, content_stamp_rally: stamp elements,
 * mounter elements, and two kinds of stamp message. Rows are keyed by the pair of id and
 * request_type. Each save method flattens a model object into ContentValues, encrypting URL fields
 * with a device key and serializing lists into blobs, then calls findRecord to choose between
 * update and insert. findRecord reads the type column back and rebuilds the matching model object
 * inside a StampRecord. One cached SQLiteDatabase handle is reopened lazily by openReadable and
 * openWritable, and onUpgrade migrates older schemas step by step up to version 4, pulling request
 * types from ContentDatabase.
 */
package com.dalratix.android.infosound.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalratix.android.infosound.service.model.CompletionStampInfo;
import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.StampInfo;
import com.dalratix.android.infosound.service.model.StampListInfo;
import com.dalratix.android.infosound.service.util.Crypto;
import com.dalratix.android.infosound.service.util.Serializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Single instance per process, handed out by getInstance; the private constructor keeps other code
 * from building a second helper on the same file.
 */
public final class StampRallyDatabase extends SQLiteOpenHelper {
	/**
	 * Created on the first getInstance call; later calls return it and ignore the Context they
	 * pass.
	 */
	private static StampRallyDatabase instance = null;
	/**
	 * Context from the first getInstance call, used for device-key encryption and decryption and
	 * for reaching ContentDatabase during an upgrade.
	 */
	private Context context = null;
	/**
	 * Cached handle shared by every read and write; it may hold a read-only handle until
	 * openWritable replaces it.
	 */
	private SQLiteDatabase database = null;

	private StampRallyDatabase(Context context) {
		// Schema version 4 must match the last step of onUpgrade; raising it without adding a step
		// makes onUpgrade drop and recreate the table.
		super(context, "Infosound.content.stamp_rally.db", null, 4);
		this.context = context;
	}

	/**
	 * Reuses the cached handle whatever mode it was opened in, and asks the helper again only when
	 * it is null or has been closed.
	 */
	private final SQLiteDatabase openReadable() {
		if (this.database == null || !this.database.isOpen()) {
			this.database = super.getReadableDatabase();
		}
		SQLiteDatabase sQLiteDatabase = this.database;
		return sQLiteDatabase;
	}

	/**
	 * Builds the singleton lazily while holding the class lock, so concurrent first calls still
	 * share one instance.
	 */
	public static synchronized StampRallyDatabase getInstance(Context context) {
		StampRallyDatabase stampRallyDatabase;
		synchronized (StampRallyDatabase.class) {
			if (instance == null) {
				instance = new StampRallyDatabase(context);
			}
			stampRallyDatabase = instance;
		}
		return stampRallyDatabase;
	}

	/**
	 * Reads a column by name from the cursor's current row; the cursor must already be positioned,
	 * as findRecord and the upgrade loops do before calling it.
	 */
	private static String getString(Cursor cursor, String columnName) {
		String stringValue = cursor.getString(cursor.getColumnIndex(columnName));
		return stringValue;
	}

	/**
	 * Stores the Serializer bytes as a blob; getObject reverses this on read.
	 */
	private static void putSerialized(ContentValues values, Object object, String columnName) {
		byte[] serialized = Serializer.serialize(object);
		values.put(columnName, serialized);
	}

	/**
	 * Accepts null and already closed cursors, so finally blocks can call it even when the query
	 * never ran.
	 */
	private static void closeCursor(Cursor cursor) {
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		cursor.close();
	}

	/**
	 * A cached handle that reports read-only is closed and replaced with a writable one; a handle
	 * that is already writable is kept as it is.
	 */
	private final SQLiteDatabase openWritable() {
		if (this.database == null || !this.database.isOpen()) {
			this.database = super.getWritableDatabase();
		}
		else if (this.database.isReadOnly()) {
			this.database.close();
			this.database = super.getWritableDatabase();
		}
		SQLiteDatabase writable = this.database;
		return writable;
	}

	private static byte[] getBlob(Cursor cursor, String columnName) {
		byte[] blob = cursor.getBlob(cursor.getColumnIndex(columnName));
		return blob;
	}

	private static int getInt(Cursor cursor, String columnName) {
		int intValue = cursor.getInt(cursor.getColumnIndex(columnName));
		return intValue;
	}

	/**
	 * Only a stored 1 reads as true; 0, the upgrade default of mounter_image_exportable, and any
	 * other value read as false.
	 */
	private static boolean getBoolean(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName)) == 1;
	}

	/**
	 * Reverses putSerialized; callers cast the result and replace a null with an empty list.
	 */
	private static Object getObject(Cursor cursor, String columnName) {
		byte[] blob = getBlob(cursor, columnName);
		Object deserialized = Serializer.deserialize(blob);
		return deserialized;
	}

	/**
	 * Upserts a stamp element and returns 1 after an update or a successful insert, or -100 when
	 * the insert fails; the row count from update is not checked, so the update path always
	 * returns 1.
	 */
	public final int saveStampElement(StampInfo stampInfo) {
		ContentValues values = new ContentValues();
		values.put("id", stampInfo.stampId);
		values.put("type", stampInfo.type);
		// URL fields are encrypted with the device key before storage and come back through
		// decryptStringWithDeviceKey in findRecord.
		values.put("stamp_url", Crypto.encryptStringWithDeviceKey(this.context, stampInfo.stampImageUrl));
		values.put("stamp_size", stampInfo.stampImageSize);
		values.put("stamp_width", stampInfo.stampImageWidth);
		values.put("stamp_height", stampInfo.stampImageHeight);
		values.put("stamp_coodinate_x", stampInfo.stampImageX);
		values.put("stamp_coodinate_y", stampInfo.stampImageY);
		// The expire flag is stored in the completion column and read back with getBoolean.
		values.put("completion", stampInfo.expire);
		values.put("fade_in_effect", stampInfo.fadeInEffect);
		values.put("touch_rect_x", stampInfo.touchRectX);
		values.put("touch_rect_y", stampInfo.touchRectY);
		values.put("touch_rect_width", stampInfo.touchRectWidth);
		values.put("touch_rect_height", stampInfo.touchRectHeight);
		values.put("touch_play_content_type", stampInfo.touchPlayContentType);
		values.put("touch_play_content_url", Crypto.encryptStringWithDeviceKey(this.context, stampInfo.touchPlayContentUrl));
		values.put("touch_play_post_query_id", stampInfo.touchPlayPostQueryId);
		values.put("touch_play_post_query_seq_id", stampInfo.touchPlayPostQuerySeqId);
		values.put("placement_index", stampInfo.placementIndex);
		values.put("custom_property", stampInfo.customProperty);
		values.put("request_type", stampInfo.requestType);
		String logId = "ID  :" + stampInfo.stampId;
		String logType = "TYPE:" + stampInfo.type;
		// The lookup uses the same composite key as the update below, so one id saved under
		// request types 1 and 2 produces two separate rows.
		StampRecord existing = findRecord(stampInfo.stampId, stampInfo.requestType);
		// findRecord has just used the cached handle; openWritable may close and reopen it here if
		// it is read-only.
		SQLiteDatabase db = openWritable();
		if (existing != null) {
			// The where clause matches both id and request_type, the same key findRecord used to
			// find the existing row.
			db.update("content_stamp_rally", values, "id = ? AND request_type = ?", new String[] { stampInfo.stampId, String.valueOf(stampInfo.requestType) });
		}
		else {
			long rowId = db.insert("content_stamp_rally", null, values);
			// A negative row id from insert means the row was not written.
			if (rowId < 0) {
				return -100;
			}
		}
		return 1;
	}

	/**
	 * Same upsert as saveStampElement, but for a mounter: five URL fields are encrypted and the
	 * placement list is serialized into a blob.
	 */
	public final int saveMounterElement(CompletionStampInfo mounterInfo) {
		ContentValues values = new ContentValues();
		values.put("id", mounterInfo.stampId);
		values.put("type", mounterInfo.type);
		values.put("description_url", Crypto.encryptStringWithDeviceKey(this.context, mounterInfo.descriptionUrl));
		values.put("completion_url", Crypto.encryptStringWithDeviceKey(this.context, mounterInfo.completionUrl));
		values.put("mounter_url", Crypto.encryptStringWithDeviceKey(this.context, mounterInfo.mounterBgImageUrl));
		values.put("mounter_size", mounterInfo.mounterImageSize);
		values.put("completion_count", mounterInfo.completionStamps);
		values.put("completion_image_url", Crypto.encryptStringWithDeviceKey(this.context, mounterInfo.completionImageUrl));
		values.put("completion_image_size", mounterInfo.completionImageSize);
		values.put("completion_image_x", mounterInfo.completionImageX);
		values.put("completion_image_y", mounterInfo.completionImageY);
		values.put("retrieve_rate", mounterInfo.retrieveRate);
		values.put("mounter_page_width", mounterInfo.mounterPageWidth);
		values.put("mounter_page_height", mounterInfo.mounterPageHeight);
		values.put("mounter_image_exportable", mounterInfo.mounterImageExportable);
		// findRecord turns a placement list that comes back null into an empty list.
		putSerialized(values, mounterInfo.placementList, "placement_list");
		values.put("custom_property", mounterInfo.customProperty);
		values.put("request_type", mounterInfo.requestType);
		String logId = "ID  :" + mounterInfo.stampId;
		String logType = "TYPE:" + mounterInfo.type;
		StampRecord existing = findRecord(mounterInfo.stampId, mounterInfo.requestType);
		SQLiteDatabase db = openWritable();
		if (existing != null) {
			db.update("content_stamp_rally", values, "id = ? AND request_type = ?", new String[] { mounterInfo.stampId, String.valueOf(mounterInfo.requestType) });
		}
		else {
			long rowId = db.insert("content_stamp_rally", null, values);
			if (rowId < 0) {
				return -100;
			}
		}
		return 1;
	}

	/**
	 * Upserts either message kind keyed by its own id; both the single stamp_id and the serialized
	 * stamp_id_array are written whatever the type, and findRecord reads only the one that matches
	 * the type.
	 */
	public final int saveStampMessage(StampListInfo stampListInfo) {
		ContentValues values = new ContentValues();
		values.put("id", stampListInfo.id);
		values.put("type", stampListInfo.type);
		values.put("stamp_id", stampListInfo.stampId);
		values.put("mounter_id", stampListInfo.mounterId);
		putSerialized(values, stampListInfo.stampIdList, "stamp_id_array");
		values.put("custom_property", stampListInfo.customProperty);
		values.put("request_type", stampListInfo.requestType);
		String logId = "ID  :" + stampListInfo.id;
		String logType = "TYPE:" + stampListInfo.type;
		StampRecord existing = findRecord(stampListInfo.id, stampListInfo.requestType);
		SQLiteDatabase db = openWritable();
		if (existing != null) {
			db.update("content_stamp_rally", values, "id = ? AND request_type = ?", new String[] { stampListInfo.id, String.valueOf(stampListInfo.requestType) });
		}
		else {
			long rowId = db.insert("content_stamp_rally", null, values);
			if (rowId < 0) {
				return -100;
			}
		}
		return 1;
	}

	/**
	 * Reports a mounter as deleted when no row with this mounter_id exists under the given request
	 * type; in the shown save methods only saveStampMessage writes mounter_id. A null or empty id
	 * returns false without querying.
	 */
	public final boolean isMounterDeleted(String mounterId, int sortOrder) {
		if (mounterId == null || mounterId.length() == 0) {
			return false;
		}
		String query = "select * from content_stamp_rally";
		String sql = String.valueOf(query) + " where mounter_id = ? AND request_type = ?";
		SQLiteDatabase db = openReadable();
		Cursor cursor = db.rawQuery(sql, new String[] { mounterId, String.valueOf(sortOrder) });
		String logCount = "isDeleteMounter getCount:" + cursor.getCount();
		// A count of zero means nothing refers to the mounter any more.
		boolean deleted = cursor.getCount() <= 0;
		closeCursor(cursor);
		return deleted;
	}

	/**
	 * Returns the first row matching id and request type, rebuilt as a StampRecord, or null when
	 * no row matches or its type is not one of the four known strings. With a null or empty id
	 * there is no where clause, sortOrder is ignored, and the first row of the whole table is
	 * returned.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final StampRecord findRecord(String id, int sortOrder) {
	    StampRecord record = null;

	    String logRead = "read():" + id;
	    String query = "select * from content_stamp_rally";
	    String[] queryArgs = null;
	    // Both arguments are bound only when an id is given; otherwise queryArgs stays null to
	    // match the unfiltered query.
	    if (id != null && id.length() > 0) {
	        query = query + " where id = ? AND request_type = ?";
	        queryArgs = new String[] { id, String.valueOf(sortOrder) };
	    }

	    SQLiteDatabase db = openReadable();
	    Cursor cursor = db.rawQuery(query, queryArgs);

	    String logCount = "getCount:" + cursor.getCount();

	    if (cursor.getCount() > 0) {
	        // Only the first matching row is read; the composite key is expected to pick at most
	        // one.
	        cursor.moveToFirst();

	        String dbType = getString(cursor, "type");
	        // custom_property is copied onto whichever payload kind is built below.
	        String objectId = getString(cursor, "custom_property");

	        // Dispatch on the stored type string; each branch reads only the columns its save
	        // method fills.
	        if (dbType.equals("StampMessage")) {
	            // A single-stamp message reads stamp_id and ignores stamp_id_array.
	            StampListInfo dbStampListInfo = new StampListInfo();
	            dbStampListInfo.id = getString(cursor, "id");
	            dbStampListInfo.requestType = getInt(cursor, "request_type");
	            dbStampListInfo.type = getString(cursor, "type");
	            dbStampListInfo.stampId = getString(cursor, "stamp_id");
	            dbStampListInfo.mounterId = getString(cursor, "mounter_id");
	            dbStampListInfo.customProperty = objectId;

	            record = new StampRecord(this);
	            record.type = dbType;
	            record.payload = dbStampListInfo;
	        }
	        else if (dbType.equals("StampBookMessage")) {
	            // A stamp-book message reads the serialized stamp_id_array instead of stamp_id.
	            StampListInfo dbStampListInfo = new StampListInfo();
	            dbStampListInfo.id = getString(cursor, "id");
	            dbStampListInfo.requestType = getInt(cursor, "request_type");
	            dbStampListInfo.type = getString(cursor, "type");
	            // As with placement_list below, a null list becomes an empty one.
	            dbStampListInfo.stampIdList = (List) getObject(cursor, "stamp_id_array");
	            if (dbStampListInfo.stampIdList == null) {
	                dbStampListInfo.stampIdList = new ArrayList<>();
	            }
	            dbStampListInfo.mounterId = getString(cursor, "mounter_id");
	            dbStampListInfo.customProperty = objectId;

	            record = new StampRecord(this);
	            record.type = dbType;
	            record.payload = dbStampListInfo;
	        }
	        else if (dbType.equals("StampElement")) {
	            StampInfo dbStampInfo = new StampInfo();
	            dbStampInfo.stampId = getString(cursor, "id");
	            dbStampInfo.requestType = getInt(cursor, "request_type");
	            dbStampInfo.type = getString(cursor, "type");
	            // Encrypted blobs are decrypted with the same device key used by saveStampElement.
	            dbStampInfo.stampImageUrl = Crypto.decryptStringWithDeviceKey(this.context, getBlob(cursor, "stamp_url"));
	            dbStampInfo.stampImageSize = getInt(cursor, "stamp_size");
	            dbStampInfo.stampImageWidth = getInt(cursor, "stamp_width");
	            dbStampInfo.stampImageHeight = getInt(cursor, "stamp_height");
	            dbStampInfo.stampImageX = getInt(cursor, "stamp_coodinate_x");
	            dbStampInfo.stampImageY = getInt(cursor, "stamp_coodinate_y");
	            // The completion column holds the expire flag written by saveStampElement.
	            dbStampInfo.expire = getBoolean(cursor, "completion");
	            dbStampInfo.fadeInEffect = getString(cursor, "fade_in_effect");
	            dbStampInfo.touchRectX = getInt(cursor, "touch_rect_x");
	            dbStampInfo.touchRectY = getInt(cursor, "touch_rect_y");
	            dbStampInfo.touchRectWidth = getInt(cursor, "touch_rect_width");
	            dbStampInfo.touchRectHeight = getInt(cursor, "touch_rect_height");
	            dbStampInfo.touchPlayContentType = getString(cursor, "touch_play_content_type");
	            dbStampInfo.touchPlayContentUrl = Crypto.decryptStringWithDeviceKey(this.context, getBlob(cursor, "touch_play_content_url"));
	            dbStampInfo.touchPlayPostQueryId = getString(cursor, "touch_play_post_query_id");
	            dbStampInfo.touchPlayPostQuerySeqId = getInt(cursor, "touch_play_post_query_seq_id");
	            dbStampInfo.placementIndex = getInt(cursor, "placement_index");
	            dbStampInfo.customProperty = objectId;

	            record = new StampRecord(this);
	            record.type = dbType;
	            record.payload = dbStampInfo;
	        }
	        else if (dbType.equals("MounterElement")) {
	            CompletionStampInfo dbCompletedStampInfo = new CompletionStampInfo();
	            dbCompletedStampInfo.stampId = getString(cursor, "id");
	            dbCompletedStampInfo.requestType = getInt(cursor, "request_type");
	            dbCompletedStampInfo.type = getString(cursor, "type");
	            // The four URL fields of a mounter, like those of a stamp, are stored encrypted
	            // and decrypted here with the device key.
	            dbCompletedStampInfo.descriptionUrl = Crypto.decryptStringWithDeviceKey(this.context, getBlob(cursor, "description_url"));
	            dbCompletedStampInfo.completionUrl = Crypto.decryptStringWithDeviceKey(this.context, getBlob(cursor, "completion_url"));
	            dbCompletedStampInfo.mounterBgImageUrl = Crypto.decryptStringWithDeviceKey(this.context, getBlob(cursor, "mounter_url"));
	            dbCompletedStampInfo.mounterImageSize = getInt(cursor, "mounter_size");
	            dbCompletedStampInfo.completionStamps = getInt(cursor, "completion_count");
	            dbCompletedStampInfo.completionImageUrl = Crypto.decryptStringWithDeviceKey(this.context, getBlob(cursor, "completion_image_url"));
	            dbCompletedStampInfo.completionImageSize = getInt(cursor, "completion_image_size");
	            dbCompletedStampInfo.completionImageX = getInt(cursor, "completion_image_x");
	            dbCompletedStampInfo.completionImageY = getInt(cursor, "completion_image_y");
	            dbCompletedStampInfo.retrieveRate = getInt(cursor, "retrieve_rate");
	            dbCompletedStampInfo.mounterPageWidth = getInt(cursor, "mounter_page_width");
	            dbCompletedStampInfo.mounterPageHeight = getInt(cursor, "mounter_page_height");
	            dbCompletedStampInfo.mounterImageExportable = getBoolean(cursor, "mounter_image_exportable");
	            dbCompletedStampInfo.placementList = (List) getObject(cursor, "placement_list");
	            if (dbCompletedStampInfo.placementList == null) {
	                dbCompletedStampInfo.placementList = new ArrayList<>();
	            }
	            dbCompletedStampInfo.customProperty = objectId;

	            record = new StampRecord(this);
	            record.type = dbType;
	            record.payload = dbCompletedStampInfo;
	        }
	    }

	    // Reached on every path, including no rows and unknown types, so the cursor is always
	    // released.
	    closeCursor(cursor);

	    return record;
	}


	/**
	 * Removes only the row matching both id and request type; rows with the same id under other
	 * request types stay.
	 */
	public final void deleteRecord(String id, int sortOrder) {
		String logDelete = "delete():" + id;
		SQLiteDatabase db = openReadable();
		db.delete("content_stamp_rally", "id = ? AND request_type = ?", new String[] { id, String.valueOf(sortOrder) });
	}

	/**
	 * Creates the full version-4 schema, request_type included, in one transaction; the helper
	 * calls it for a new file and onUpgrade calls it after dropping the table.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			String sql = "CREATE TABLE content_stamp_rally (id TEXT, type TEXT, stamp_id TEXT, mounter_id TEXT, stamp_id_array BLOB, description_url BLOB, completion_url BLOB, mounter_url BLOB, mounter_size INTEGER, completion_count INTEGER, completion_image_url BLOB, completion_image_size INTEGER, completion_image_x INTEGER, completion_image_y INTEGER, retrieve_rate INTEGER, mounter_page_width INTEGER, mounter_page_height INTEGER, mounter_image_exportable INTEGER, placement_list BLOB, stamp_url BLOB, stamp_size INTEGER, stamp_width INTEGER, stamp_height INTEGER, stamp_coodinate_x INTEGER, stamp_coodinate_y INTEGER, completion INTEGER, fade_in_effect TEXT, touch_rect_x INTEGER, touch_rect_y INTEGER, touch_rect_width INTEGER, touch_rect_height INTEGER, touch_play_content_type TEXT, touch_play_content_url BLOB, touch_play_post_query_id TEXT, touch_play_post_query_seq_id INTEGER, placement_index INTEGER, custom_property TEXT, request_type INTEGER)";
			db.execSQL(sql);
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.toString();
		}
		finally {
			db.endTransaction();
		}
	}

	/**
	 * Each step checks currentVersion and advances it, so a version-1 file runs 1 to 2, 2 to 3 and
	 * 3 to 4 in one call; for example oldVersion 1 with newVersion 4 ends at 4 and skips the final
	 * drop.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int currentVersion = oldVersion;

		// Columns added here default to -1, or 0 for mounter_image_exportable, so existing rows
		// read as -1 values and false until saved again.
		if (currentVersion == 1) {
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE content_stamp_rally ADD stamp_id_array BLOB;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD completion_image_url BLOB;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD completion_image_size INTEGER DEFAULT -1;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD completion_image_x INTEGER DEFAULT -1;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD completion_image_y INTEGER DEFAULT -1;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD retrieve_rate INTEGER DEFAULT -1;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD mounter_page_width INTEGER DEFAULT -1;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD mounter_page_height INTEGER DEFAULT -1;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD mounter_image_exportable INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD placement_list BLOB;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD fade_in_effect TEXT;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD touch_rect_x INTEGER DEFAULT -1;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD touch_rect_y INTEGER DEFAULT -1;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD touch_rect_width INTEGER DEFAULT -1;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD touch_rect_height INTEGER DEFAULT -1;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD touch_play_content_type TEXT;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD touch_play_content_url BLOB;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD touch_play_post_query_id TEXT;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD touch_play_post_query_seq_id INTEGER DEFAULT -1;");
				db.execSQL("ALTER TABLE content_stamp_rally ADD placement_index INTEGER DEFAULT -1;");
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.toString();
			}
			finally {
				db.endTransaction();
			}
			// Advancing the counter lets the next step run in this same call.
			currentVersion = 2;
		}

		if (currentVersion == 2) {
			db.beginTransaction();
			try {
				// Version 2 to 3 only adds custom_property, which stays NULL for existing rows.
				db.execSQL("ALTER TABLE content_stamp_rally ADD custom_property TEXT;");
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.toString();
			}
			finally {
				db.endTransaction();
			}
			currentVersion = 3;
		}

		if (currentVersion == 3) {
			// Rebuild the table and add the request_type column
			db.beginTransaction();
			try {
				// The temp table copies every current column except request_type; dropping,
				// renaming and then adding request_type puts that column last, the same order as
				// onCreate.
				String createTempSql = "CREATE TABLE temp (id TEXT, type TEXT, stamp_id TEXT, mounter_id TEXT, stamp_id_array BLOB, description_url BLOB, completion_url BLOB, mounter_url BLOB, mounter_size INTEGER, completion_count INTEGER, completion_image_url BLOB, completion_image_size INTEGER, completion_image_x INTEGER, completion_image_y INTEGER, retrieve_rate INTEGER, mounter_page_width INTEGER, mounter_page_height INTEGER, mounter_image_exportable INTEGER, placement_list BLOB, stamp_url BLOB, stamp_size INTEGER, stamp_width INTEGER, stamp_height INTEGER, stamp_coodinate_x INTEGER, stamp_coodinate_y INTEGER, completion INTEGER, fade_in_effect TEXT, touch_rect_x INTEGER, touch_rect_y INTEGER, touch_rect_width INTEGER, touch_rect_height INTEGER, touch_play_content_type TEXT, touch_play_content_url BLOB, touch_play_post_query_id TEXT, touch_play_post_query_seq_id INTEGER, placement_index INTEGER, custom_property TEXT)";
				db.execSQL(createTempSql);

				String copySql = "INSERT INTO temp (id, type, stamp_id, mounter_id, stamp_id_array, description_url, completion_url, mounter_url, mounter_size, completion_count, completion_image_url, completion_image_size, completion_image_x, completion_image_y, retrieve_rate, mounter_page_width, mounter_page_height, mounter_image_exportable, placement_list, stamp_url, stamp_size, stamp_width, stamp_height, stamp_coodinate_x, stamp_coodinate_y, completion, fade_in_effect, touch_rect_x, touch_rect_y, touch_rect_width, touch_rect_height, touch_play_content_type, touch_play_content_url, touch_play_post_query_id, touch_play_post_query_seq_id, placement_index, custom_property) SELECT id, type, stamp_id, mounter_id, stamp_id_array, description_url, completion_url, mounter_url, mounter_size, completion_count, completion_image_url, completion_image_size, completion_image_x, completion_image_y, retrieve_rate, mounter_page_width, mounter_page_height, mounter_image_exportable, placement_list, stamp_url, stamp_size, stamp_width, stamp_height, stamp_coodinate_x, stamp_coodinate_y, completion, fade_in_effect, touch_rect_x, touch_rect_y, touch_rect_width, touch_rect_height, touch_play_content_type, touch_play_content_url, touch_play_post_query_id, touch_play_post_query_seq_id, placement_index, custom_property FROM content_stamp_rally";
				db.execSQL(copySql);

				db.execSQL("DROP TABLE content_stamp_rally");
				db.execSQL("ALTER TABLE temp RENAME TO content_stamp_rally");
				// Every migrated row starts with request_type -1 until the passes below assign
				// real values.
				db.execSQL("ALTER TABLE content_stamp_rally ADD request_type INTEGER DEFAULT -1;");
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.toString();
			}
			finally {
				db.endTransaction();
			}

			// Copy the request type of the stored content entries onto the matching rows
			ContentDatabase contentDb = ContentDatabase.getInstance(this.context);
			// Only the two message kinds are fetched from ContentDatabase, so this pass sets
			// request types on message rows first.
			List<String> detailTypes = new ArrayList<String>();
			detailTypes.add("StampMessage");
			detailTypes.add("StampBookMessage");
			List contentItems = contentDb.findByDetailTypes(detailTypes);

			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				for (ContentItem item : (List<ContentItem>) contentItems) {
					values.clear();
					values.put("request_type", item.itemType);
					// Matches by id alone because at this point every row still has request_type
					// -1, so the composite key cannot be used yet.
					int resultStamp = db.update("content_stamp_rally", values, "id = ?", new String[] { item.itemId });
					String updateLog = "upgradeToVersion4: id=" + item.itemId + ", type=" + item.itemType + ", result=" + resultStamp;
				}
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.toString();
			}
			finally {
				db.endTransaction();
			}

			// Propagate each message's request type to its mounter and stamps
			db.beginTransaction();
			Cursor cursorMounters = null;
			try {
				// Reads the message rows after the previous pass gave them their request types, so
				// each value can be passed on to the rows they refer to.
				String[] columns = new String[] { "type", "stamp_id", "mounter_id", "stamp_id_array", "request_type" };
				String selection = "type = ? OR type = ?";
				String[] selectionArgs = new String[] { "StampMessage", "StampBookMessage" };
				cursorMounters = db.query("content_stamp_rally", columns, selection, selectionArgs, null, null, null);

				ContentValues values = new ContentValues();
				while (cursorMounters != null && cursorMounters.moveToNext()) {
					int requestType = getInt(cursorMounters, "request_type");
					String mounterId = getString(cursorMounters, "mounter_id");
					String mounterType = getString(cursorMounters, "type");

					values.clear();
					values.put("request_type", requestType);
					// The mounter row and its ContentDatabase entry both take the message's
					// request type.
					int resultMounter = db.update("content_stamp_rally", values, "id = ?", new String[] { mounterId });
					String mounterLog = "upgradeToVersion4: Mounter id=" + mounterId + ", type=" + requestType + ", result=" + resultMounter;
					contentDb.updateType(mounterId, requestType);

					// A single-stamp message updates its one stamp_id, while a stamp-book message
					// updates every id in its deserialized array; a null array updates nothing.
					if ("StampMessage".equals(mounterType)) {
						String stampId = getString(cursorMounters, "stamp_id");
						int resultStamp = db.update("content_stamp_rally", values, "id = ?", new String[] { stampId });
						String stampLog = "upgradeToVersion4: Stamp id=" + stampId + ", type=" + requestType + ", result=" + resultStamp;
						contentDb.updateType(stampId, requestType);
					}
					else if ("StampBookMessage".equals(mounterType)) {
						List<String> stampIds = (List<String>) getObject(cursorMounters, "stamp_id_array");
						for (String stampId : stampIds != null ? stampIds : new ArrayList<String>()) {
							int resultStamp = db.update("content_stamp_rally", values, "id = ?", new String[] { stampId });
							String stampLog = "upgradeToVersion4: Stamp id=" + stampId + ", type=" + requestType + ", result=" + resultStamp;
							contentDb.updateType(stampId, requestType);
						}
					}
				}
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.toString();
			}
			finally {
				db.endTransaction();
				closeCursor(cursorMounters);
			}

			// For each stamp element with a non-empty touch-play query id, its request type is
			// pushed to ContentDatabase under that query id; this pass only reads from this table.
			db.beginTransaction();
			Cursor cursorQueries = null;
			try {
				String[] queryColumns = new String[] { "touch_play_post_query_id", "request_type" };
				String queryToplistColumns = "type = ?";
				String[] queryToplistArgs = new String[] { "StampElement" };
				cursorQueries = db.query("content_stamp_rally", queryColumns, queryToplistColumns, queryToplistArgs, null, null, null);

				while (cursorQueries != null && cursorQueries.moveToNext()) {
					String queryId = getString(cursorQueries, "touch_play_post_query_id");
					// Null or empty query ids have no ContentDatabase entry to update and are
					// skipped.
					if (!TextUtils.isEmpty(queryId)) {
						int queryType = getInt(cursorQueries, "request_type");
						contentDb.updateType(queryId, queryType);
					}
				}
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.toString();
			}
			finally {
				db.endTransaction();
				closeCursor(cursorQueries);
			}

			// Reaching 4 here means the final check keeps the migrated table.
			currentVersion = 4;
		}

		// When the chain ends on a version other than newVersion, for example a newVersion of 5
		// with no step from 4, the table is dropped and rebuilt empty by onCreate.
		if (currentVersion != newVersion) {
			db.beginTransaction();
			try {
				db.execSQL("DROP TABLE IF EXISTS content_stamp_rally");
				db.setTransactionSuccessful();
			}
			catch (Exception e) {
				e.toString();
			}
			finally {
				db.endTransaction();
			}
			onCreate(db);
		}
	}
}
