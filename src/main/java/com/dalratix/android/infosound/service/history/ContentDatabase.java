/*
 * Stores content items in one SQLite table named content and reads them back, and also keeps a
 * running sequence number in a small app-private file. A single shared instance wraps one cached
 * database handle that every query and write reuses. save() first calls findByIdAndType() to
 * decide between update and insert, and only assigns a new sequence number when no usable stored
 * row exists. readContentItem() turns a full row into a ContentItem plus ItemInfo, decrypting the
 * two URL blobs that save() encrypts. onCreate() builds the current schema, and onUpgrade() walks
 * older schemas forward one version at a time.
 */
package com.dalratix.android.infosound.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.ExpireType;
import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.android.infosound.service.util.Crypto;
import com.dalratix.android.infosound.service.util.FileUtils;
import com.dalratix.keyutil.AddressCipher;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton SQLite helper for the "content" history table.
 * 
 */
public final class ContentDatabase extends SQLiteOpenHelper {

	/**
	 * Must match the last step in onUpgrade(), which ends at 8; raising it without adding a step
	 * sends an upgrade into the drop-and-recreate branch.
	 */
	private static final int DATABASE_VERSION = 8;

	private static final String DATABASE_NAME = "Infosound.content.db";

	/**
	 * Name of the file that holds the last sequence number handed out, as decimal text.
	 */
	private static final String SEQUENCE_FILE = "content_seq_id";

	/**
	 * Built on the first getInstance() call and kept for the life of the process.
	 */
	private static ContentDatabase instance = null;

	/**
	 * Creates/returns singleton instance of this database interface.
	 * 
	 * @param context the Context within which to work
	 */
	public synchronized static ContentDatabase getInstance(Context context) {
		// The method is synchronized, so two first calls can't both build an instance; the Context
		// from the first call is the one kept.
		if (instance == null) {
			instance = new ContentDatabase(context);
		}
		return instance;
	}

	/**
	 * Used to encrypt and decrypt URL columns and to read and write the sequence file.
	 */
	private Context context = null;

	/**
	 * Shared by every query method; the two open helpers below replace it when it is closed or
	 * when a write needs it writable.
	 */
	private SQLiteDatabase database = null;

	/**
	 * Constructor
	 * 
	 * @param context Context within which to work
	 */
	private ContentDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Expects a cursor positioned on a row holding every column, as produced by select *, since
	 * the first nineteen fields are read by position.
	 */
	private ContentItem readContentItem(Cursor c) {
		ContentItem item = new ContentItem();
		ItemInfo info = new ItemInfo();
		// Positions 0 to 18 follow the order of the CREATE TABLE in onCreate(); the columns read
		// by name were added later by upgrade steps.
		item.itemId = c.getString(0);
		item.itemType = c.getInt(1);
		item.seqId = c.getInt(2);
		// seqId carries seq_id (column 2), and data carries the frame blob.
		item.data = c.getBlob(3);
		// Column names differ from field names: scrambled fills enabled, scramble_type fills
		// retryCount, and service_ssl fills flagged.
		item.enabled = (c.getInt(c.getColumnIndex("scrambled")) == 1);
		item.retryCount = c.getInt(c.getColumnIndex("scramble_type"));
		// service_url and thumbnail_url are stored as blobs made by
		// Crypto.encryptStringWithDeviceKey in save(), so they are decrypted with the matching
		// device-key call.
		info.serviceUrl = Crypto.decryptStringWithDeviceKey(context, c.getBlob(4));
		info.serviceTitle = c.getString(5);
		info.userInfo = (c.getInt(6) == 1);
		info.analysisExpire = c.getLong(7);
		info.code = c.getString(8);
		info.hub = (c.getInt(9) == 1);
		info.contentUrl = c.getString(10);
		info.contentTitle = c.getString(11);
		info.messageType = c.getString(12);
		info.contentExpire = c.getLong(13);
		info.methodProtocol = c.getString(14);
		info.methodAction = c.getString(15);
		info.methodFields = c.getString(16);
		item.quality = c.getInt(17);
		item.timestamp = c.getLong(18);
		item.visible = (c.getInt(c.getColumnIndex("is_public")) == 1);
		item.flagged = (c.getInt(c.getColumnIndex("service_ssl")) == 1);
		info.provider = c.getString(c.getColumnIndex("provider"));
		info.thumbnailUrl = Crypto.decryptStringWithDeviceKey(context, c.getBlob(c.getColumnIndex("thumbnail_url")));
		info.thumbnailWidth = c.getInt(c.getColumnIndex("thumbnail_width"));
		info.thumbnailHeight = c.getInt(c.getColumnIndex("thumbnail_height"));
		info.thumbnailSize = c.getInt(c.getColumnIndex("thumbnail_size"));
		info.uniqueId = c.getString(c.getColumnIndex("unique_id"));
		info.cachePolicy = ExpireType.fromValue(c.getInt(c.getColumnIndex("cache_policy")));
		// A null last_update leaves lastUpdate at the ItemInfo default rather than creating a Date
		// at time zero.
		if (!c.isNull(c.getColumnIndex("last_update"))) {
			long timestamp = c.getLong(c.getColumnIndex("last_update"));
			info.lastUpdate = new Date(timestamp);
		}
		item.extra = info;
		return item;
	}

	/**
	 * Reuses any open handle, writable or not; it only opens a new one when none exists or the
	 * cached one was closed.
	 */
	private SQLiteDatabase openReadableDatabase() {
		if (database == null || !database.isOpen()) {
			database = getReadableDatabase();
		}
		return database;
	}

	private static void closeCursor(Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}

	/**
	 * A cached read-only handle is closed and replaced, because an update or insert through it
	 * would fail.
	 */
	private SQLiteDatabase openWritableDatabase() {
		if (database == null || !database.isOpen()) {
			database = getWritableDatabase();
		} else if (database.isReadOnly()) {
			database.close();
			database = getWritableDatabase();
		}
		return database;
	}

	/**
	 * Returns the row's sequence number, or -1 when a new row can't be inserted. For example, a
	 * new item saved while the sequence file holds 41 gets 42, and that is written back to the
	 * file.
	 */
	public final int save(ContentItem item) {
		// check and create sequence id
		int seq;
		ContentValues values = new ContentValues();
		values.put("id", item.itemId);
		values.put("type", item.itemType);
		// An existing row decides both the sequence number and the update-or-insert branch below.
		ContentItem old = findByIdAndType(item.itemId, item.itemType);
		if (old == null || old.itemId.length() <= 0 || old.seqId < 0) {
			// With no file or an empty one, numbering starts at 0; otherwise the stored value plus
			// one is used.
			String readseq = FileUtils.readFileAsString(context, SEQUENCE_FILE);
			if (readseq == null || readseq.length() == 0) {
				readseq = "0";
			} else {
				int intseq = Integer.parseInt(readseq);
				readseq = Integer.toString(intseq + 1);
			}
			// A failed write is only printed, and the new number is still used, so the next call
			// can read the old value again.
			try {
				FileOutputStream stream = context.openFileOutput(SEQUENCE_FILE, Context.MODE_PRIVATE);
				stream.write(readseq.getBytes("UTF-8"));
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			values.put("seq_id", Integer.parseInt(readseq));
			seq = Integer.parseInt(readseq);
		} else {
			values.put("seq_id", old.seqId);
			seq = old.seqId;
		}

		values.put("frame", item.data);
		// Booleans go through ContentValues as 1 or 0, which is what readContentItem() compares
		// against.
		values.put("scrambled", item.enabled);
		values.put("scramble_type", item.retryCount);
		values.put("service_ssl", item.flagged);
		// Without extra, none of the ItemInfo columns are written, so an update keeps their stored
		// values and an insert leaves them null.
		if (item.extra != null) {
			ItemInfo info = item.extra;

			values.put("service_url", Crypto.encryptStringWithDeviceKey(context, info.serviceUrl));
			values.put("service_title", info.serviceTitle);
			values.put("user_info", info.userInfo);
			values.put("analysis_expire", info.analysisExpire);
			values.put("code", info.code);
			values.put("hub", info.hub);
			values.put("content_url", info.contentUrl);
			values.put("content_title", info.contentTitle);
			values.put("detail_type", info.messageType);
			values.put("content_expire", info.contentExpire);
			values.put("method_protocol", info.methodProtocol);
			values.put("method_action", info.methodAction);
			values.put("method_fields", info.methodFields);
			values.put("provider", info.provider);
			values.put("thumbnail_url", Crypto.encryptStringWithDeviceKey(context, info.thumbnailUrl));
			values.put("thumbnail_width", info.thumbnailWidth);
			values.put("thumbnail_height", info.thumbnailHeight);
			values.put("thumbnail_size", info.thumbnailSize);
			values.put("unique_id", info.uniqueId);
			values.put("cache_policy", info.cachePolicy.getValue());
			if (info.lastUpdate != null) {
				values.put("last_update", info.lastUpdate.getTime());
			}
		}
		values.put("server_error", item.quality);
		// A zero timestamp leaves modified alone on update and null on insert, which places the
		// row last in findLatestPublic()'s ordering.
		if (item.timestamp != 0) {
			values.put("modified", item.timestamp);
		}

		SQLiteDatabase db = openWritableDatabase();
		if (old != null) {
			// preserve public flag
			if (item.visible) {
				values.put("is_public", item.visible);
			}

			// The count of updated rows isn't checked, so the existing sequence number is returned
			// either way.
			db.update("content", values, "id = ? AND type = ?", new String[] {
					item.itemId, String.valueOf(item.itemType) });
		} else {
			values.put("is_public", item.visible);
			// insert() returns -1 on failure, and that is passed on as the result.
			long rowId = db.insert("content", null, values);
			if (rowId < 0) {
				seq = -1;
			}
		}
		return seq;
	}

	/**
	 * Returns the most recently modified public row that has a frame and isn't a StampElement or
	 * MounterElement, or null if there is none.
	 */
	public final ContentItem findLatestPublic() {
		ContentItem item = null;
		SQLiteDatabase db = openReadableDatabase();

		String selectStr = "select * from content";
		// The explicit null test is needed because a != comparison against a null detail_type is
		// not true in SQL and would drop those rows.
		selectStr += " where (detail_type is null or (detail_type != 'StampElement"
				+ "' and detail_type != 'MounterElement')) and is_public = '"
				+ "1' and " + " not frame is null";
		selectStr += " order by modified DESC limit 1";

		Cursor c = db.rawQuery(selectStr, null);
		// The limit 1 means the count is either 0 or 1 here.
		if (c.getCount() == 1) {
			c.moveToFirst();
			item = readContentItem(c);
		}
		closeCursor(c);
		return item;
	}

	/**
	 * Returns an item only when exactly one row matches; zero or several matches give null.
	 */
	public final ContentItem findByIdAndType(String itemId, int itemType) {
		String selectStr = "select * from content";
		String[] selectionArgs = null;
		// With a null or empty id, no where clause is added, so the query scans the whole table
		// and succeeds only if it holds exactly one row.
		if (itemId != null && itemId.length() > 0) {
			selectStr += " where id = ? AND type = ?";
			selectionArgs = new String[] { itemId, String.valueOf(itemType) };
		}
		Cursor c = openReadableDatabase().rawQuery(selectStr, selectionArgs);
		ContentItem item = null;
		if (c.getCount() == 1) {
			c.moveToFirst();
			item = readContentItem(c);
		}
		closeCursor(c);
		return item;
	}

	/**
	 * Returns a partial item for the single row matching both unique_id and code, and null for
	 * zero or several matches.
	 */
	public final ContentItem findByUniqueIdAndCode(String uniqueId, String code) {
		ContentItem item = null;
		SQLiteDatabase db = openReadableDatabase();
		Cursor c = db.query("content", new String[] { "id", "type", "seq_id" }, "unique_id = ? AND code = ?",
				new String[] { uniqueId, code }, null, null, null);
		if (c != null && c.getCount() == 1) {
			c.moveToFirst();
			// Only id, type and seq_id (as seqId) are filled in. Every other field keeps its
			// default.
			item = new ContentItem();
			item.itemId = c.getString(c.getColumnIndex("id"));
			item.itemType = c.getInt(c.getColumnIndex("type"));
			item.seqId = c.getInt(c.getColumnIndex("seq_id"));		
		}
		closeCursor(c);
		return item;
	}

	/**
	 * Wraps the single type in a one-element list and delegates.
	 */
	public final List findByDetailType(String element) {
		List<String> types = new ArrayList<String>();
		types.add(element);
		return findByDetailTypes(types);
	}

	/**
	 * Each element is cast to String, and each returned item carries only id, type and seq_id. A
	 * null list applies no filter and returns every row.
	 */
	public final List findByDetailTypes(List elements) {
		List items = new ArrayList();
		SQLiteDatabase db = openReadableDatabase();
		String[] columns = { "id", "type", "seq_id" };
		String selection = null;
		String[] selectionArgs = null;
		if (elements != null) {
			StringBuilder sb = new StringBuilder();
			selectionArgs = new String[elements.size()];
			// For two elements this builds detail_type = ? OR detail_type = ?, with the elements
			// bound in list order.
			for (int i = 0, isFirst = 1; i < elements.size(); i++) {
				selectionArgs[i] = (String) elements.get(i);
				if (isFirst == 0) {
					sb.append(" OR ");
				}
				sb.append("detail_type = ?");
				isFirst = 0;
			}
			selection = sb.toString();
		}
		Cursor c = db.query("content", columns, selection, selectionArgs, null, null, null);
		// Each row becomes a new item, so the list follows the cursor's row order.
		while (c != null && c.moveToNext()) {
			ContentItem item = new ContentItem();
			item.itemId = c.getString(c.getColumnIndex("id"));
			item.itemType = c.getInt(c.getColumnIndex("type"));
			item.seqId = c.getInt(c.getColumnIndex("seq_id"));
			items.add(item);
		}
		closeCursor(c);
		return items;
	}

	/**
	 * Matches on id alone, so every row with that id gets the new type; the return value is the
	 * number of rows changed.
	 */
	public final int updateType(String id, int newType) {
		SQLiteDatabase db = openWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", newType);
		int count = db.update("content", values, "id = ?", new String[] { id });
		return count;
	}

	/**
	 * Removes every row with that id and type pair.
	 */
	public final void deleteItem(String itemId, int itemType) {
		SQLiteDatabase db = openReadableDatabase();
		db.delete("content", "id = ? AND type = ?", new String[] { itemId, String.valueOf(itemType) });
	}

	/**
	 * Builds the full current schema. The column order here is what the positional reads in
	 * readContentItem() depend on.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// An exception skips setTransactionSuccessful(), so endTransaction() rolls back and the
		// table is not created.
		db.beginTransaction();
		try {
			String sql = "";
			sql += "CREATE TABLE content (";
			sql += "id TEXT, ";
			sql += "type INTEGER, ";
			sql += "seq_id INTEGER, ";
			sql += "frame BLOB, ";
			sql += "service_url BLOB, ";
			sql += "service_title TEXT, ";
			sql += "user_info INTEGER, ";
			sql += "analysis_expire INTEGER, ";
			sql += "code TEXT, ";
			sql += "hub INTEGER, ";
			sql += "content_url TEXT, ";
			sql += "content_title TEXT, ";
			sql += "detail_type TEXT, ";
			sql += "content_expire INTEGER, ";
			sql += "method_protocol TEXT, ";
			sql += "method_action TEXT, ";
			sql += "method_fields TEXT, ";
			sql += "server_error INTEGER, ";
			sql += "modified INTEGER, ";
			sql += "is_public INTEGER, ";
			sql += "provider TEXT, ";
			sql += "thumbnail_url BLOB, ";
			sql += "thumbnail_width INTEGER, ";
			sql += "thumbnail_height INTEGER, ";
			sql += "thumbnail_size INTEGER, ";
			sql += "unique_id TEXT, ";
			sql += "cache_policy INTEGER, ";
			sql += "last_update INTEGER, ";
			sql += "scrambled INTEGER, ";
			sql += "service_ssl INTEGER, ";
			// The last three columns come in the same order that upgrade steps five and seven add
			// them, so created and upgraded tables line up.
			sql += "scramble_type INTEGER";

			sql += ")";
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each step checks the version, applies its changes, then moves oldVersion forward, so the
	 * steps run in sequence. For example, a version-3 database runs steps 3, 4, 5, 6 and 7 and
	 * ends at 8.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			db.beginTransaction();
			try {
				// Rows that existed before this column was added become public through the default
				// of 1.
				db.execSQL("ALTER TABLE " + "content" + " ADD is_public INTEGER DEFAULT 1;");
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			// Moving the local version forward is what lets the next if block run in the same
			// call.
			oldVersion = 2;
		}
		if (oldVersion == 2) {
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE " + "content" + " ADD provider TEXT;");
				db.execSQL("ALTER TABLE " + "content" + " ADD thumbnail_url BLOB;");
				db.execSQL("ALTER TABLE " + "content" + " ADD thumbnail_width INTEGER;");
				db.execSQL("ALTER TABLE " + "content" + " ADD thumbnail_height INTEGER;");
				db.execSQL("ALTER TABLE " + "content" + " ADD thumbnail_size INTEGER;");
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			oldVersion = 3;
		}
		if (oldVersion == 3) {
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE " + "content" + " ADD unique_id TEXT;");
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			oldVersion = 4;
		}
		if (oldVersion == 4) {
			db.beginTransaction();
			try {
				db.execSQL("ALTER TABLE " + "content" + " ADD cache_policy INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE " + "content" + " ADD last_update INTEGER;");
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			oldVersion = 5;
		}
		if (oldVersion == 5) {
			db.beginTransaction();
			try {
				// Existing rows get 0 for both new flags, which readContentItem() reads as false.
				db.execSQL("ALTER TABLE " + "content" + " ADD scrambled INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE " + "content" + " ADD service_ssl INTEGER DEFAULT 0;");
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			oldVersion = 6;
		}
		if (oldVersion == 6) {
			// rebuild the table through a temporary copy
			db.beginTransaction();
			try {
				String sql = "";
				sql += "CREATE TABLE temp (";
				sql += "id TEXT, ";
				sql += "type INTEGER, ";
				sql += "seq_id INTEGER, ";
				sql += "frame BLOB, ";
				sql += "service_url BLOB, ";
				sql += "service_title TEXT, ";
				sql += "user_info INTEGER, ";
				sql += "analysis_expire INTEGER, ";
				sql += "code TEXT, ";
				sql += "hub INTEGER, ";
				sql += "content_url TEXT, ";
				sql += "content_title TEXT, ";
				sql += "detail_type TEXT, ";
				sql += "content_expire INTEGER, ";
				sql += "method_protocol TEXT, ";
				sql += "method_action TEXT, ";
				sql += "method_fields TEXT, ";
				sql += "server_error INTEGER, ";
				sql += "modified INTEGER, ";
				sql += "is_public INTEGER, ";
				sql += "provider TEXT, ";
				sql += "thumbnail_url BLOB, ";
				sql += "thumbnail_width INTEGER, ";
				sql += "thumbnail_height INTEGER, ";
				sql += "thumbnail_size INTEGER, ";
				sql += "unique_id TEXT, ";
				sql += "cache_policy INTEGER, ";
				sql += "last_update INTEGER, ";
				sql += "scrambled INTEGER, ";
				sql += "service_ssl INTEGER";
				sql += ")";
				// The copy lists every column up to service_ssl; scramble_type isn't in this list
				// and is added later by step 7.
				db.execSQL(sql);

				db.execSQL("INSERT INTO temp (" + "id, " + "type, " + "seq_id, " + "frame, " + "service_url, "
						+ "service_title, " + "user_info, " + "analysis_expire, " + "code, " + "hub, "
						+ "content_url, " + "content_title, " + "detail_type, " + "content_expire, "
						+ "method_protocol, " + "method_action, " + "method_fields, " + "server_error, "
						+ "modified, " + "is_public, " + "provider, " + "thumbnail_url, " + "thumbnail_width, "
						+ "thumbnail_height, " + "thumbnail_size, " + "unique_id, " + "cache_policy, "
						+ "last_update, " + "scrambled, " + "service_ssl) " + "SELECT " + "id, " + "type, "
						+ "seq_id, " + "frame, " + "service_url, " + "service_title, " + "user_info, "
						+ "analysis_expire, " + "code, " + "hub, " + "content_url, " + "content_title, "
						+ "detail_type, " + "content_expire, " + "method_protocol, " + "method_action, "
						+ "method_fields, " + "server_error, " + "modified, " + "is_public, " + "provider, "
						+ "thumbnail_url, " + "thumbnail_width, " + "thumbnail_height, " + "thumbnail_size, "
						+ "unique_id, " + "cache_policy, " + "last_update, " + "scrambled, " + "service_ssl "
						+ "FROM content");

				// Drop and rename happen in the same transaction as the copy, so a failure rolls
				// back to the old table.
				db.execSQL("DROP TABLE " + "content");

				db.execSQL("ALTER TABLE temp RENAME TO " + "content");

				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}

			// convert all items with type -1 to the type determined from 'code'.
			db.beginTransaction();
			Cursor c = null;
			try {
				String selection = "type = ?";
				String[] selectionArgs = { String.valueOf(-1) };
				// Rows of type -1 whose code is null or empty keep type -1.
				c = db.query("content", new String[] { "seq_id", "code" }, selection, selectionArgs, null, null, null);
				while (c != null && c.moveToNext()) {
					int seq_id = c.getInt(c.getColumnIndex("seq_id"));
					String code = c.getString(c.getColumnIndex("code"));
					if (TextUtils.isEmpty(code) == false) {
						int type = AddressCipher.addressSubtypeOf(code);
						ContentValues cv = new ContentValues();
						cv.put("type", type);
						// The update matches on seq_id, so every row that shares that seq_id
						// receives the type derived from this code.
						db.update("content", cv, "seq_id = ?", new String[] { String.valueOf(seq_id) });
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
				closeCursor(c);
			}
			oldVersion = 7;
		}

		if (oldVersion == 7) {
			db.beginTransaction();
			try {
				// Rows that existed before this step get scramble_type 2, which readContentItem()
				// places in retryCount.
				db.execSQL("ALTER TABLE " + "content" + " ADD scramble_type INTEGER DEFAULT 2;");
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			oldVersion = 8;
		}
		// Reached when the chain doesn't end at newVersion. The table and all its rows are dropped
		// and onCreate() rebuilds an empty one.
		if (oldVersion != newVersion) {
			// unknown version: drop and recreate the table
			db.beginTransaction();
			try {
				db.execSQL("DROP TABLE IF EXISTS content");
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
			onCreate(db);
		}
	}
}
