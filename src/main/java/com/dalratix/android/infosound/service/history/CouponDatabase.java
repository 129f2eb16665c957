/*
 * Keeps gift records in the SQLite table content_coupon, keyed by id and request type, behind one
 * shared helper that getInstance returns. save encrypts url and description_url with the device
 * key, and it calls load first to choose between update and insert. load decrypts both fields on
 * the way back, and delete removes the rows for a pair. The cached database field is shared by all
 * three and is swapped for a writable handle before a save when needed. onUpgrade advances the
 * schema one version at a time and fills request_type from ContentDatabase items of detail type
 * GiftMessage.
 */
package com.dalratix.android.infosound.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalratix.android.infosound.service.model.GiftInfo;
import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.util.Crypto;

import java.util.List;

public final class CouponDatabase extends SQLiteOpenHelper {
    /**
     * The single shared helper, created on the first getInstance call and not reset anywhere in
     * this class.
     */
    private static CouponDatabase instance = null;
    /**
     * Needed for the device-key encryption of both URLs and for reaching ContentDatabase in
     * onUpgrade.
     */
    private Context context = null;
    /**
     * Handle shared by reads and writes; it is reopened when it is null or closed.
     */
    private SQLiteDatabase database = null;

    private CouponDatabase(Context context) {
        // Schema version 4; onUpgrade carries files at versions 1 to 3 forward.
        super(context, "Infosound.content.coupon.db", null, 4);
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
    public static synchronized CouponDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CouponDatabase(context);
        }

        return instance;
    }

    /**
     * Returns 1 after an update or a successful insert, and -100 when insert fails. The update's
     * row count is not checked.
     */
    public final int save(GiftInfo gift) {
        int result = 1;
        int success = 1;
        ContentValues values = new ContentValues();
        values.put("id", gift.id);
        values.put("type", gift.type);
        // Both URL fields are stored as device-key encrypted bytes in BLOB columns, and load
        // decrypts them with the same key.
        values.put("url", Crypto.encryptStringWithDeviceKey(this.context, gift.url));
        values.put("size", gift.size);
        values.put("expire", gift.expire);
        values.put("image_exportable", gift.imageExportable);
        values.put("description_url", Crypto.encryptStringWithDeviceKey(this.context, gift.descriptionUrl));
        values.put("validity_time", gift.validityTime);
        // giftDetail is stored in the column named fade_in_effect, and load reads it back from
        // that column.
        values.put("fade_in_effect", gift.giftDetail);
        values.put("custom_property", gift.customProperty);
        values.put("request_type", gift.requestType);
        (new StringBuilder("ID:")).append(gift.id).toString();
        // The lookup runs first and may leave a read-only handle behind. The block below then
        // reopens it writable, closing it first when it is read-only.
        GiftInfo existing = this.load(gift.id, gift.requestType);
        if (this.database == null || !this.database.isOpen()) {
            this.database = this.getWritableDatabase();
        } else if (this.database.isReadOnly()) {
            this.database.close();
            this.database = this.getWritableDatabase();
        }

        SQLiteDatabase writable = this.database;
        if (existing != null) {
            writable.update("content_coupon", values, "id = ? AND request_type = ?", new String[]{gift.id, String.valueOf(gift.requestType)});
        } else {
            long rowId = writable.insert("content_coupon", (String) null, values);
            result = success;
            if (rowId < 0L) {
                result = -100;
            }
        }

        return result;
    }

    /**
     * With a null or empty id, the whole table is queried with no filter and requestType is
     * ignored, so the first row comes back. Returns null when nothing matches, and reads only the
     * first of several matches.
     */
    public final GiftInfo load(String id, int requestType) {
        StringBuilder logMessage = new StringBuilder("read():");
        String logId = id;
        if (id == null) {
            logId = "";
        }

        logMessage.append(logId).append(" / ").append(requestType).toString();
        SQLiteDatabase readable = this.readableDatabase();
        StringBuilder query = new StringBuilder("select * from ").append("content_coupon");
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
        GiftInfo gift;
        if (cursor.getCount() > 0) {
            gift = new GiftInfo();
            cursor.moveToFirst();
            gift.id = cursor.getString(cursor.getColumnIndex("id"));
            gift.type = cursor.getString(cursor.getColumnIndex("type"));
            gift.url = Crypto.decryptStringWithDeviceKey(this.context, cursor.getBlob(cursor.getColumnIndex("url")));
            gift.size = cursor.getInt(cursor.getColumnIndex("size"));
            gift.expire = cursor.getLong(cursor.getColumnIndex("expire"));
            boolean exportable;
            // Only the stored integer 1 counts as true; 0, or any other value, gives false.
            if (cursor.getInt(cursor.getColumnIndex("image_exportable")) == 1) {
                exportable = true;
            } else {
                exportable = false;
            }

            gift.imageExportable = exportable;
            gift.descriptionUrl = Crypto.decryptStringWithDeviceKey(this.context, cursor.getBlob(cursor.getColumnIndex("description_url")));
            // Rows that existed when version 1 was upgraded hold -1 here unless a later save
            // replaced it.
            gift.validityTime = cursor.getLong(cursor.getColumnIndex("validity_time"));
            gift.giftDetail = cursor.getString(cursor.getColumnIndex("fade_in_effect"));
            gift.customProperty = cursor.getString(cursor.getColumnIndex("custom_property"));
            gift.requestType = cursor.getInt(cursor.getColumnIndex("request_type"));
        } else {
            gift = null;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return gift;
    }

    /**
     * Deletes every row that matches both id and request type, through the shared handle from
     * readableDatabase.
     */
    public final void delete(String id, int requestType) {
        StringBuilder logMessage = new StringBuilder("delete():");
        String logId = id;
        if (id == null) {
            logId = "";
        }

        logMessage.append(logId).toString();
        this.readableDatabase().delete("content_coupon", "id = ? AND request_type = ?", new String[]{id, String.valueOf(requestType)});
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // If the CREATE fails, the transaction ends unmarked and is rolled back; the finally block
        // still runs before the return.
        db.beginTransaction();

        try {
            db.execSQL("CREATE TABLE content_coupon (id TEXT, type TEXT, url BLOB, size INTEGER, expire INTEGER, image_exportable INTEGER, description_url BLOB, validity_time INTEGER, fade_in_effect TEXT, custom_property TEXT, request_type INTEGER)");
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
        // The steps run in order from oldVersion: for example, version 1 passes through all three
        // blocks and ends at 4. A failing step is rolled back, and the counter still advances past
        // it.
        int version = oldVersion;
        if (version == 1) {
            db.beginTransaction();

            try {
                // Existing rows get image_exportable 0, validity_time -1, and null description_url
                // and fade_in_effect.
                db.execSQL("ALTER TABLE content_coupon ADD image_exportable INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE content_coupon ADD description_url BLOB;");
                db.execSQL("ALTER TABLE content_coupon ADD validity_time INTEGER DEFAULT -1;");
                db.execSQL("ALTER TABLE content_coupon ADD fade_in_effect TEXT;");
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
                db.execSQL("ALTER TABLE content_coupon ADD custom_property TEXT;");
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
                // The table is rebuilt from its ten columns, then request_type is added with
                // default -1, so every copied row starts at -1.
                db.execSQL("CREATE TABLE temp (id TEXT, type TEXT, url BLOB, size INTEGER, expire INTEGER, image_exportable INTEGER, description_url BLOB, validity_time INTEGER, fade_in_effect TEXT, custom_property TEXT)");
                db.execSQL("INSERT INTO temp (id, type, url, size, expire, image_exportable, description_url, validity_time, fade_in_effect, custom_property) SELECT id, type, url, size, expire, image_exportable, description_url, validity_time, fade_in_effect, custom_property FROM content_coupon");
                db.execSQL("DROP TABLE content_coupon");
                db.execSQL("ALTER TABLE temp RENAME TO content_coupon");
                db.execSQL("ALTER TABLE content_coupon ADD request_type INTEGER DEFAULT -1;");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.toString();
            } finally {
                db.endTransaction();
            }

            // Fill the new request_type column from the matching stored messages
            List items = ContentDatabase.getInstance(this.context).findByDetailType("GiftMessage");
            // Each item sets request_type to its itemType on every row with its id; rows with no
            // matching item keep -1.
            db.beginTransaction();

            try {
                for (ContentItem item : (List<ContentItem>) items) {
                    ContentValues values = new ContentValues();
                    values.put("request_type", item.itemType);
                    int updated = db.update("content_coupon", values, "id = ?", new String[]{item.itemId});
                    (new StringBuilder("upgradeToVersion4: id=")).append(item.itemId).append(", ").append("type=").append(item.itemType).append(", ").append("result=").append(updated).toString();
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.toString();
            } finally {
                db.endTransaction();
            }

            version = 4;
        }

        // Reached only when the steps do not end at newVersion; the table is then dropped with its
        // data and recreated by onCreate.
        if (version != newVersion) {
            db.beginTransaction();

            try {
                db.execSQL("DROP TABLE IF EXISTS " + "content_coupon");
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
