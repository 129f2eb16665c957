/*
 * Wraps one private SharedPreferences file for typed reads and writes, reads the app's version
 * code, and shows or dismisses alert, confirmation and progress dialogs. Readers return a sentinel
 * (null, false, Integer.MIN_VALUE or Long.MIN_VALUE) when the key is missing or stored under
 * another type, catching the ClassCastException that SharedPreferences throws on a type mismatch.
 * RequestTask brackets a request with showProgressDialog and dismissDialog, and the dialog methods
 * do nothing without an activity.
 */
package jp.co.fenrenix.library.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Set;

/**
 * 共通ユーティリティクラスです.
 * 
 */
public class CommonUtil {

    /**
     * Every accessor goes through this one file name with MODE_PRIVATE, so values written here are
     * readable from any Context of the same app.
     */
    public static SharedPreferences getPreferences(Context context) {
        LogUtil.logLocation();
        return context.getSharedPreferences("common_util_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * データを永続保存します。
     * 
     * @param context Context 省略不可
     * @param key 保存するデータを指定する識別子
     * @param value データ
     */
    public static void putString(Context context, String key, String value) {
        LogUtil.logLocation();

        if (null == context && null == key) {
            return;
        }

        SharedPreferences prefs = CommonUtil.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread before returning; its success flag is
        // ignored.
        editor.commit();
    }

    /**
     * データを永続保存します。
     * 
     * @param context Context 省略不可
     * @param key 保存するデータを指定する識別子
     * @param value データ
     */
    public static void putInt(Context context, String key, int value) {
        LogUtil.logLocation();

        if (null == context) {
            return;
        }

        SharedPreferences prefs = CommonUtil.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 永続保存されたデータを取り出します。
     * 
     * @param context Context 省略不可
     * @param key データの保存時に指定されたキー
     * @return 永続保存されたデータ、存在しなければnull
     */
    public static String getString(Context context, String key) {
        LogUtil.logLocation();

        if (null == context && null == key) {
            return null;
        }

        SharedPreferences prefs = CommonUtil.getPreferences(context);

        String value = null;

        try {
            // A key stored as another type throws ClassCastException, which is logged and leaves
            // the null default.
            value = prefs.getString(key, null);
        } catch (ClassCastException e) {
            LogUtil.logError("get String for Preferences faild.", e);
        }

        return value;
    }

    /**
     * 永続保存されたデータを取り出します。
     * 
     * @param context Context 省略不可
     * @param key データの保存時に指定されたキー
     * @return 永続保存されたデータ、存在しなければnull
     */
    public static Set<String> getStringSet(Context context, String key) {
        LogUtil.logLocation();

        if (null == context && null == key) {
            return null;
        }

        SharedPreferences prefs = CommonUtil.getPreferences(context);

        Set<String> value = null;
        try {
            // A missing key and a value of another type both yield null.
            value = prefs.getStringSet(key, null);
        } catch (ClassCastException e) { // set 保存・取得不可のとき
            LogUtil.logError("get StringSet for Preferences faild.", e);
        }

        return value;
    }

    /**
     * 永続保存されたデータを取り出します。
     * 
     * @param context Context 省略不可
     * @param key データの保存時に指定されたキー
     * @return 永続保存されたデータ、存在しなければInteger.MIN_VALUE
     */
    public static int getInt(Context context, String key) {
        LogUtil.logLocation();

        if (null == context && null == key) {
            return Integer.MIN_VALUE;
        }

        SharedPreferences prefs = CommonUtil.getPreferences(context);

        int value = Integer.MIN_VALUE;

        try {
            // Integer.MIN_VALUE marks both a missing key and a type mismatch, so a stored value of
            // exactly Integer.MIN_VALUE cannot be told apart from absence.
            value = prefs.getInt(key, Integer.MIN_VALUE);
        } catch (ClassCastException e) {
            LogUtil.logError("get int for Preferences faild.", e);
        }

        return value;
    }

    /**
     * データを永続保存します。
     * 
     * @param context Context 省略不可
     * @param key 保存するデータを指定する識別子
     */
    public static void putBoolean(Context context, String key, boolean value) {
        LogUtil.logLocation();

        if (null == context && null == key) {
            return;
        }

        SharedPreferences prefs = CommonUtil.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 永続保存されたデータを取り出します。値がない場合はfalseを返却します。
     * 
     * @param context Context 省略不可
     * @param key データの保存時に指定されたキー
     * @return 永続保存されたデータ、存在しなければfalse
     */
    public static boolean getBoolean(Context context, String key) {
        LogUtil.logLocation();

        // Only a null key returns early; false then comes back alike for a missing key, a
        // mismatched type and a stored false.
        if (null == key) {
            return false;
        }

        SharedPreferences prefs = CommonUtil.getPreferences(context);

        boolean value = false;

        try {
            value = prefs.getBoolean(key, false);
        } catch (ClassCastException e) {
            LogUtil.logError("get Boolean for Preferences faild.", e);
        }

        return value;
    }

    /**
     * 永続保存されたデータを取り出します。値がない場合はLong.MIN_VALUEを返却します。
     * 
     * @param context Context 省略不可
     * @param key データの保存時に指定されたキー
     * @return 永続保存されたデータ、存在しなければLong.MIN_VALUE
     */
    public static long getLong(Context context, String key) {
        LogUtil.logLocation();

        if (null == context && null == key) {
            return Long.MIN_VALUE;
        }

        SharedPreferences prefs = CommonUtil.getPreferences(context);

        long value = Long.MIN_VALUE;

        try {
            // Long.MIN_VALUE is the same kind of sentinel as in getInt, shared by a missing key
            // and a mismatched type.
            value = prefs.getLong(key, Long.MIN_VALUE);
        } catch (ClassCastException e) {
            LogUtil.logError("get long for Preferences faild.", e);
        }

        return value;
    }

    /**
     * Returns null when context is null or the package lookup fails; the GET_ACTIVITIES flag also
     * loads activity info, which getVersionCode does not read.
     */
    private static PackageInfo getPackageInfo2(Context context) {
        LogUtil.logLocation();

        PackageInfo packageInfo = null;
        if (null != context) {
            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                packageInfo = packageManager.getPackageInfo(packageName,
                        PackageManager.GET_ACTIVITIES);

            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.logVerbose("get PackageInfo faild.");
            }
        }

        return packageInfo;
    }

    /**
     * アプリケーションのバージョンコードを取得します.
     * 
     * @param context Context 省略不可
     * @return バージョンコード
     */
    public static int getVersionCode(Context context) {
        LogUtil.logLocation();

        PackageInfo packageInfo = getPackageInfo2(context);

        // Integer.MIN_VALUE is returned when no PackageInfo could be read.
        int versionCode = Integer.MIN_VALUE;
        if (null != packageInfo) {
            versionCode = packageInfo.versionCode;
        }

        return versionCode;
    }

    /**
     * アラートダイアログを表示します。
     * 
     * @param activity Activity 省略不可
     * @param message アラートメッセージ
     * @param positive 確定ボタンテキスト
     * @param positiveListener 確定ボタンイベントリスナー
     * @param isCancelable キャンセル可能
     */
    public static void showAlertDialog(Activity activity, String message, String positive, DialogInterface.OnClickListener positiveListener, boolean isCancelable) {
        LogUtil.logLocation();

        LogUtil.logLocation();

        if (activity != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (null != message) {
                builder.setMessage(message);
            }
            // A null listener still shows the button; tapping it just closes the dialog.
            builder.setPositiveButton(positive, positiveListener);
            builder.setCancelable(isCancelable);
            AlertDialog alertDialog = builder.create();

            // No dismiss callback is attached, so closing this alert notifies nobody.
            alertDialog.setOnDismissListener(null);
            alertDialog.show();
        }
    }

    /**
     * 確認ダイアログを表示します。
     * 
     * @param activity Activity 省略不可
     * @param message アラートメッセージ
     * @param positive 確定ボタンテキスト
     * @param navigation 取消ボタンテキスト
     * @param positiveListener 確定ボタンイベントリスナー
     * @param dismissListener close時のイベントリスナー
     */
    public static void showConfirmDialog(Activity activity, String message,
            String positive, String navigation, DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnDismissListener dismissListener) {
        LogUtil.logLocation();

        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (null != message) {
                builder.setMessage(message);
            }
            builder.setPositiveButton(positive, positiveListener);
            // The negative button has no listener, so it only closes the dialog, which still fires
            // dismissListener.
            builder.setNegativeButton(navigation, null);
            // Always cancelable, so the back key also closes the dialog and fires dismissListener.
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            alertDialog.setOnDismissListener(dismissListener);
            alertDialog.show();
        }
    }

    /**
     * 進捗ダイアログを表示します。
     * 
     * @param activity Activity
     * @param message 表示メッセージ
     * @return 表示した進捗ダイアログのインスタンス
     */
    public static ProgressDialog showProgressDialog(Activity activity,
            String message) {

        LogUtil.logLocation();

        ProgressDialog progressDialog = null;

        if (activity != null) {

            try {
                progressDialog = new ProgressDialog(activity);
                if (message != null) {
                    progressDialog.setMessage(message);
                }
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Not cancelable, so the back key cannot close it; it stays until dismissDialog is
                // called, as RequestTask does in onPostExecute.
                progressDialog.setCancelable(false);
                ;
                progressDialog.show();
            } catch (Exception e) {
                // The instance created above is still returned when show fails, so a caller may
                // get a dialog that never appeared.
                LogUtil.logError("show progress dialog failed.", e);

            }
        }

        return progressDialog;
    }

    /**
     * 指定のダイアログを閉じます。
     * 
     * @param dialogInterface DialogInterface ダイアログ
     */
    public static void dismissDialog(DialogInterface dialogInterface) {
        LogUtil.logLocation();
        if (dialogInterface != null) {
            try {
                // dismiss can throw these once the dialog's window is gone, for example after its
                // activity has finished; they are only logged.
                dialogInterface.dismiss();
            } catch (IllegalArgumentException e) {
                LogUtil.logInfo(e.toString() + " at DialogInterface.dismiss");
            } catch (IllegalStateException e) {
                LogUtil.logInfo(e.toString() + " at DialogInterface.dismiss");
            }
        }
    }

    /**
     * 文字列がnull、または空文字であるかどうか判定します。
     * 
     * @param value 文字列
     * @return 真：null、または空文字
     */
    public static boolean isBlank(String value) {
        LogUtil.logLocation();

        // The value is trimmed first, so a string of spaces counts as blank just like an empty
        // string or null.
        return null == value || "".equals(value.trim());
    }
}
