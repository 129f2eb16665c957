/*
 * Persists ServiceInfo records in one SQLite table keyed by the "package" column, which holds
 * ServiceInfo.assignCode, with a static HashMap cache under the same keys. getInstance must be
 * called first, since it creates both the singleton and the cache that reads, saves and deletes
 * use. Reads check the cache before querying, and saveAppInfo chooses update or insert from
 * getAppInfo's result. The payload is encrypted with the device key on write and decrypted on
 * read. onUpgrade migrates schema versions step by step up to 4.
 */
package com.dalratix.android.infosound.service.appinfo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.util.Crypto;

import java.util.HashMap;
import java.util.Map;

public final class AppInfoDatabase extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "Infosound.app_info.db";
  /**
   * Raising this triggers onUpgrade; without a matching step there, the table is dropped and
   * recreated, losing all rows.
   */
  private static final int DATABASE_VERSION = 4;

  private static final String TABLE_NAME = "app_info";
  private static AppInfoDatabase instance = null;


  private Context context = null;
  private SQLiteDatabase database = null;
  /**
   * Static, so shared by the singleton; created in getInstance and filled by every successful
   * read, listing or save.
   */
  private static Map cache = null;

  private static void closeCursor(final Cursor cursor) {
    if ((cursor != null) && !cursor.isClosed()) {
      cursor.close();
    }
  }

  /**
   * Reuses the open handle; getReadableDatabase may return a read-only handle, which is why
   * saveAppInfo checks isReadOnly before writing.
   */
  private SQLiteDatabase getDatabase() {
    if ((database == null) || !database.isOpen()) {
      database = getReadableDatabase();
    }
    return database;
  }


  /**
   * synchronized covers only creation; the Context from the first call is the one kept for
   * device-key encryption.
   */
  public static synchronized AppInfoDatabase getInstance(final Context context) {
    if (instance == null) {
      instance = new AppInfoDatabase(context);
    }
    if (cache == null) {
      cache = new HashMap();
    }
    return instance;
  }

  private AppInfoDatabase(final Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);

    this.context = context;

  }

  /**
   * Returns 1 after an update or a successful insert, and -100 when insert reports a negative row
   * id; info is dereferenced at once, so it must be non-null.
   */
  public final int saveAppInfo(final ServiceInfo info) {


    ContentValues contentValues = new ContentValues();
    contentValues.put("package", info.assignCode);
    // Only payload is encrypted with the device key; keyBytes, ivBytes and the other fields are
    // stored as given.
    contentValues.put("encryption_key", Crypto.encryptBytesWithDeviceKey(context,
            info.payload));
    contentValues.put("activation_date", info.timestamp);
    contentValues.put("token", info.providerConfig);
    contentValues.put("is_registerd", info.forceSsl);

    contentValues.put("server_token", info.deviceConfig);
    contentValues.put("server_token_modified", info.browserConfig);

    contentValues.put("token_binary", info.keyBytes);
    contentValues.put("server_token_binary", info.ivBytes);
    contentValues.put("server_token_last_request_time", info.validFrom);
    contentValues.put("server_token_last_request_result", info.validFromFlags);
    contentValues.put("server_list_last_request_time", info.validUntil);
    contentValues.put("server_list_last_request_result", info.validUntilFlags);
    contentValues.put("client_list_last_request_time", info.serialTime);
    contentValues.put("client_list_last_request_result", info.serialFlags);
    contentValues.put("app_name", info.host);
    contentValues.put("app_ver", info.path);
    contentValues.put("build_num", info.label);


    int resultCode = 1;

    String packageName = "";
    if (info != null) {
      packageName = packageName + "PackageName:" + info.assignCode;
    }

    // getAppInfo answers from the cache first, then the table; a non-null result selects the
    // update path.
    ServiceInfo appInfo = getAppInfo(info.assignCode);
    // Writing needs a writable handle; reopen if the cached one is read-only
    if (database == null || !database.isOpen()) {
      database = getWritableDatabase();
    } else if (database.isReadOnly()) {
      database.close();
      database = getWritableDatabase();
    }

    if (appInfo != null) {
      String selection = "package = ?";
      // The affected-row count is ignored, so this path always reports 1.
      database.update(TABLE_NAME, contentValues, selection, new String[]{info.assignCode});
      resultCode = 1;
    } else {
      long insertResult = database.insert(TABLE_NAME, null, contentValues);
      if (insertResult < 0) {
        resultCode = -100;
      }
    }

    if (resultCode == 1) {
      // The cache keeps the caller's own ServiceInfo object, so later changes to it are seen by
      // getAppInfo without another save.
      cache.put(info.assignCode, info);
    } else {
      cache.remove(info.assignCode);
    }


    return resultCode;
  }

  /**
   * Null or empty names return null; a cache hit returns the cached object; otherwise the table is
   * queried and the result cached.
   */
  public final ServiceInfo getAppInfo(final String packageName) {

    ServiceInfo appInfo = null;
    String logString = "read():";
    if (packageName != null) {
      logString += packageName;
    }

    if (packageName == null || packageName.length() == 0) {
      return appInfo;
    }

    appInfo = (ServiceInfo) cache.get(packageName);

    if (appInfo != null) {

      return appInfo;
    }

    String sql = "select * from " + TABLE_NAME + " where package = ?";
    Cursor cursor = getDatabase().rawQuery(sql, new String[]{packageName});


    // Since package is the primary key, the count is 0 or 1; with 0, null is returned and nothing
    // is cached.
    if (cursor != null && cursor.getCount() == 1) {
      cursor.moveToFirst();

      appInfo = new ServiceInfo();

      // Columns 0 to 3 are read by position, matching the CREATE TABLE order (package,
      // encryption_key, activation_date, token); later columns are looked up by name because
      // upgrades append them.
      appInfo.assignCode = cursor.getString(0);

      byte[] encryptedKey = cursor.getBlob(1);
      appInfo.payload = Crypto.decryptBytesWithDeviceKey(context, encryptedKey);

      appInfo.timestamp = cursor.getLong(2);
      appInfo.providerConfig = cursor.getString(3);
      // Only the stored value 1 maps to true; the version-1 upgrade defaults this column to 1 for
      // existing rows.
      appInfo.forceSsl = ((cursor.getInt(cursor.getColumnIndex("is_registerd")) == 1) ? true : false);

      appInfo.deviceConfig = cursor.getString(cursor.getColumnIndex("server_token"));
      appInfo.browserConfig = cursor.getString(cursor.getColumnIndex("server_token_modified"));

      appInfo.keyBytes = cursor.getBlob(cursor.getColumnIndex("token_binary"));
      appInfo.ivBytes = cursor.getBlob(cursor.getColumnIndex("server_token_binary"));
      appInfo.validFrom = cursor.getLong(cursor.getColumnIndex("server_token_last_request_time"));
      appInfo.validFromFlags = cursor.getInt(cursor.getColumnIndex("server_token_last_request_result"));
      appInfo.validUntil = cursor.getLong(cursor.getColumnIndex("server_list_last_request_time"));
      appInfo.validUntilFlags = cursor.getInt(cursor.getColumnIndex("server_list_last_request_result"));
      appInfo.serialTime = cursor.getLong(cursor.getColumnIndex("client_list_last_request_time"));
      appInfo.serialFlags = cursor.getInt(cursor.getColumnIndex("client_list_last_request_result"));
      appInfo.host = cursor.getString(cursor.getColumnIndex("app_name"));
      appInfo.path = cursor.getString(cursor.getColumnIndex("app_ver"));
      appInfo.label = cursor.getString(cursor.getColumnIndex("build_num"));

      cache.put(appInfo.assignCode, appInfo);
    }

    closeCursor(cursor);

    return appInfo;
  }

  /**
   * Returns null, not an empty array, when the table has no rows; each row read also replaces the
   * cached object for its key.
   */
  public final ServiceInfo[] getAllAppInfo() {

    ServiceInfo[] appInfo = null;
    Cursor cursor = getDatabase().rawQuery("select * from " + TABLE_NAME, null);
    if (cursor != null) {
      String logString = "getCount:";
      logString += cursor.getCount();


      if (cursor.getCount() > 0) {
        appInfo = new ServiceInfo[cursor.getCount()];
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
          appInfo[i] = new ServiceInfo();
          if (appInfo[i] != null) {
            appInfo[i].assignCode = cursor.getString(0);

            byte[] encryptedKey = cursor.getBlob(1);
            appInfo[i].payload = Crypto.decryptBytesWithDeviceKey(context, encryptedKey);

            appInfo[i].timestamp = cursor.getLong(2);
            appInfo[i].providerConfig = cursor.getString(3);
            appInfo[i].forceSsl = ((cursor.getInt(cursor.getColumnIndex("is_registerd")) == 1) ? true : false);

            appInfo[i].deviceConfig = cursor.getString(cursor.getColumnIndex("server_token"));
            appInfo[i].browserConfig = cursor.getString(cursor.getColumnIndex("server_token_modified"));

            appInfo[i].keyBytes = cursor.getBlob(cursor.getColumnIndex("token_binary"));
            appInfo[i].ivBytes = cursor.getBlob(cursor.getColumnIndex("server_token_binary"));
            appInfo[i].validFrom = cursor.getLong(cursor.getColumnIndex("server_token_last_request_time"));
            appInfo[i].validFromFlags = cursor.getInt(cursor.getColumnIndex("server_token_last_request_result"));
            appInfo[i].validUntil = cursor.getLong(cursor.getColumnIndex("server_list_last_request_time"));
            appInfo[i].validUntilFlags = cursor.getInt(cursor.getColumnIndex("server_list_last_request_result"));
            appInfo[i].serialTime = cursor.getLong(cursor.getColumnIndex("client_list_last_request_time"));
            appInfo[i].serialFlags = cursor.getInt(cursor.getColumnIndex("client_list_last_request_result"));
            appInfo[i].host = cursor.getString(cursor.getColumnIndex("app_name"));
            appInfo[i].path = cursor.getString(cursor.getColumnIndex("app_ver"));
            appInfo[i].label = cursor.getString(cursor.getColumnIndex("build_num"));

          }

          cache.put(appInfo[i].assignCode, appInfo[i]);

          cursor.moveToNext();
        }
      }
    }
    closeCursor(cursor);


    return appInfo;
  }

  /**
   * String.valueOf turns a null name into "null", which would match a row whose package is the
   * literal text "null"; returns the number of deleted rows.
   */
  public final int deleteAppInfo(final String packageName) {
    String logString = "delete():";
    if (packageName != null) {
      logString += packageName;
    }

    String where = "package = ?";
    int ret = getDatabase().delete(TABLE_NAME, where, new String[]{String.valueOf(packageName)});
    cache.remove(packageName);

    return ret;
  }

  @Override
  public final void onCreate(final SQLiteDatabase sqLiteDatabase) {
    // Any exception is swallowed; endTransaction then rolls back, because setTransactionSuccessful
    // was not reached.
    sqLiteDatabase.beginTransaction();
    try {
      // The UserAgent column is created here but is never read or written by this class.
      sqLiteDatabase.execSQL("CREATE TABLE app_info (package TEXT PRIMARY KEY, encryption_key BLOB, activation_date INTEGER, token TEXT, UserAgent TEXT, is_registerd INTEGER, server_token TEXT, server_token_modified TEXT, token_binary BLOB, server_token_binary BLOB, server_token_last_request_time INTEGER, server_token_last_request_result INTEGER, server_list_last_request_time INTEGER, server_list_last_request_result INTEGER, client_list_last_request_time INTEGER, client_list_last_request_result INTEGER, app_name TEXT, app_ver TEXT, build_num TEXT)");
      sqLiteDatabase.setTransactionSuccessful();
    } catch (Exception e) {
      String logString = e.toString();

    } finally {
      sqLiteDatabase.endTransaction();
    }
  }

  /**
   * Old version 2 runs the 2→3 and 3→4 steps; tempVer then equals newVersion 4, so no drop
   * happens.
   */
  @Override
  public final void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
    // Steps are applied one after another, so an old schema is migrated up to the current one
    int tempVer = oldVersion;

    if (tempVer == 1) {

      {
        sqLiteDatabase.beginTransaction();
        try {

          // With DEFAULT 1, existing rows read back with forceSsl true.
          sqLiteDatabase.execSQL("ALTER TABLE app_info ADD is_registerd INTEGER DEFAULT 1;");
          sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
          String logString = e.toString();

        } finally {
          sqLiteDatabase.endTransaction();
        }


        tempVer = 2;
      }

    }

    if (tempVer == 2) {

      sqLiteDatabase.beginTransaction();
      try {

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD server_token TEXT;");

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD server_token_modified TEXT;");

        sqLiteDatabase.setTransactionSuccessful();
      } catch (Exception e) {
        // A failed step is rolled back and logged only into a local string; tempVer still advances
        // below.
        String logString = e.toString();

      } finally {
        sqLiteDatabase.endTransaction();
      }


      tempVer = 3;

    }

    if (tempVer == 3) {

      sqLiteDatabase.beginTransaction();
      try {

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD token_binary BLOB;");

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD server_token_binary BLOB;");

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD server_token_last_request_time INTEGER;");

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD server_token_last_request_result INTEGER;");

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD server_list_last_request_time INTEGER;");

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD server_list_last_request_result INTEGER;");

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD client_list_last_request_time INTEGER;");

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD client_list_last_request_result INTEGER;");

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD app_name TEXT;");

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD app_ver TEXT;");

        sqLiteDatabase.execSQL("ALTER TABLE app_info ADD build_num TEXT;");

        sqLiteDatabase.setTransactionSuccessful();
      } catch (Exception e) {
        String logString = e.toString();


      } finally {
        sqLiteDatabase.endTransaction();
      }

      tempVer = 4;

    }

    // Unknown version path: rebuild the table from scratch
    if (tempVer != newVersion) {


      sqLiteDatabase.beginTransaction();
      try {
        // Dropping and then calling onCreate leaves an empty table in the current schema.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        sqLiteDatabase.setTransactionSuccessful();
      } catch (Exception e) {
        String logString = e.toString();

      } finally {
        sqLiteDatabase.endTransaction();
      }

      // onCreate opens its own transaction after the drop transaction has ended.
      onCreate(sqLiteDatabase);
    }
  }


}
