package jp.mivinia.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.CommonUtil;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.MilanoExpoJapanApplication;
import jp.mivinia.R;
import jp.mivinia.content2.SitePolicies;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is one of static helpers.
 */
public final class CommonUtils extends CommonUtil {

    /** Error message resources by URL endpoint and status code. */
    private static final Map errorMapsByUrl = new ApiEndpointMap();

    /**
     * Returns the specified Integer as int value. Zero if integerObj is null.
     * @param integerObj Integer value
     * @return int value representation of integerObj, or zero if integerObj is
     *         null
     */
    public static int toIntOrZero(final Integer integerObj) {
        // Checking for null first avoids the NullPointerException that unboxing a null Integer
        // would throw.
        LogUtil.logTrace();
        return (integerObj == null) ? 0 : integerObj.intValue();
    }

    /**
     * Returns the terms value of the entry for the current language.
     * 
     * @param activity
     *            The activity.
     * @return The terms value, or null when there is no entry
     */
    public static String getTitle(final Activity activity) {
        LogUtil.logTrace();
        // Any language code other than exactly "ja" or "it", null included, is looked up under
        // "en", so the site policies map needs an "en" entry for those users to get a value.
        final String key = toSupportedLanguage(ApplicationSettings
                .getLanguageCode(activity.getApplicationContext()));
        // The cast requires the application object to be a MilanoExpoJapanApplication, and
        // activity must not be null here, unlike in showError.
        final HashMap<String, SitePolicies> sitePolicies = ((MilanoExpoJapanApplication) activity
                .getApplication()).getCacheMap();
        // A missing map and a missing language key both give null. This method returns the terms
        // field of the entry.
        return ((sitePolicies != null) && sitePolicies.containsKey(key)) ? sitePolicies.get(key).terms
                : null;
    }

    /**
     * Returns the named value from JSONObject. The string value returned or
     * null when: jObject is null, name is null, or when name indexes a JSON
     * null Object.
     * @param jObject JSONObject
     * @param name index associated with the value
     * @return the value mapped by name if it exists otherwise null
     */
    public static String optStringOrNull(JSONObject jObject, String name) {
        LogUtil.logTrace();
        // isNull is true both for an absent name and for a JSON null, so either gives null rather
        // than the empty string optString would return. Other non-null values are converted to
        // text, so 5 becomes "5".
        return (jObject == null || name == null || jObject.isNull(name)) ? null
                : jObject.optString(name);
    }

    /**
     * Displays an error notification.
     * 
     * @param activity
     *            The activity to bind as the owner.
     * @param ex
     *            The exception to display.
     */
    public static void showError(final Activity activity, final Exception ex) {
        LogUtil.logTrace();
        // Passes no listener. The dialog is built by the three-argument form.
        showError(activity, ex, null);
    }

    /**
     * Displays an error notification.
     * 
     * @param activity
     *            The activity to bind as the owner.
     * @param ex
     *            The exception to display.
     * @param listener
     *            Callback when an button event occurs.
     */
    public static void showError(final Activity activity, final Exception ex,
            final DialogInterface.OnClickListener listener) {
        LogUtil.logTrace();
        // With a null activity nothing is shown and the error is dropped without notice.
        if (activity != null) {
            Context context = activity.getApplicationContext();
            // Any IOException, subclasses included, gets the connection message. Every other
            // exception, and a null one, gets the common server message.
            showAlertDialog(activity,
                    (ex instanceof IOException) ? context.getString(
                             R.string.error_message_server_connection)
                                    : context.getString(R.string.error_message_server_common), context.getString(R.string.ok), listener, false);
        }
    }

    /**
     * Displays a generic message.
     * 
     * @param activity
     *            The activity to bind as the owner.
     * @param message
     *            Message to be displayed.
     * @param listener
     *            Callback when an button event occurs.
     */
    public static void showMessage(final Activity activity,
            final String message, final DialogInterface.OnClickListener listener) {
        LogUtil.logTrace();
        // There is no null check here, so activity must be non-null.
        showAlertDialog(activity, message, activity.getString(R.string.ok), listener, false);
    }

    /**
     * Displays a URL endpoint specific API error notification.
     * 
     * @param activity
     *            The activity to bind as the owner.
     * @param urlSuffix
     *            The context-dependent endpoint being used.
     * @param apiError
     *            The API error to display.
     */
    public static void showApiError(final Activity activity,
            final String urlSuffix, final Response apiError) {
        LogUtil.logTrace();
        // Passes no listener. The lookup and dialog happen in the four-argument form.
        showApiError(activity, urlSuffix, apiError, null);
    }

    /**
     * Displays a URL endpoint specific API error notification.
     * 
     * @param activity
     *            The activity to bind as the owner.
     * @param urlSuffix
     *            The context-dependent endpoint being used.
     * @param apiError
     *            The API error to display.
     * @param listener
     *            Callback when an button event occurs.
     */
    public static void showApiError(final Activity activity,
            final String urlSuffix, final Response apiError,
            final DialogInterface.OnClickListener listener) {
        LogUtil.logTrace();
        // With a null activity nothing is shown.
        if (activity != null) {
            Context context = activity.getApplicationContext();
            LogUtil.logTrace();
            // This default is kept when the endpoint or the status code has no entry.
            String errorMessage = context
                    .getString(R.string.error_message_server_common);
            // urlSuffix must be the unformatted template exactly as registered in ApiEndpointMap,
            // such as "mobile/users/%s.json", not the formatted URL. Otherwise the lookup misses
            // and the default is used.
            if (errorMapsByUrl.containsKey(urlSuffix)) {
                Map endpointErrorMap = (Map) errorMapsByUrl.get(urlSuffix);
                // apiError must be non-null once the endpoint matches. The int status is boxed to
                // an Integer, which equals the boxed literal keys, so 404 finds the 404 entry.
                int errorCode = apiError.statusCode;
                if (endpointErrorMap.containsKey(errorCode)) {
                    // The cast is needed because the maps are raw. Every code registered in
                    // ApiEndpointMap names the same common message, so today the result equals the
                    // default.
                    errorMessage = context.getString((Integer) endpointErrorMap
                            .get(errorCode));
                }
            }
            showAlertDialog(activity, errorMessage, context.getString(R.string.ok), listener, false);
        }
    }

    /**
     * Retrieves the list of known URLs from the server.
     * 
     * @param activity
     *            The parent activity syncing data.
     * @param callback
     *            Callback event on completion
     */
    public static void loadUrlList(final Activity activity,
            final RequestCallback callback) {
        LogUtil.logTrace();
        GetRequest task = new GetRequest(
                "http://api.example/url_list.json",
                callback);
        // With a null activity the task still starts, only without a progress message.
        if (activity != null) {
            task.setProgressMessage(activity.getString(R.string.message_progress_dialog));
        }
        task.executeAsync(activity);
    }

    /**
     * Saves complete contents.
     * 
     * @param context
     *            The context.
     * @param contents
     *            A collection of contents.
     */
    public static void saveCompleteContents(final Context context,
            final Set<String> contents) {
        LogUtil.logTrace();
        LogUtil.logTrace();
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putStringSet("complete_gallery_contents", contents);
        // commit() writes before returning, so this blocks the calling thread until the write
        // finishes. Its boolean result is discarded.
        editor.commit();
    }

    /**
     * Returns the named value from JSONObject. The Integer value returned or
     * null when: jObject is null, name is null, or when name indexes a JSON
     * null Object.
     * @param jObject JSONObject
     * @param name index associated with the value
     * @return the value mapped by name if it exists otherwise null
     */
    public static Integer optIntOrNull(JSONObject jObject, String name) {
        LogUtil.logTrace();
        // optInt coerces the value: a numeric string such as "12" gives 12, and a non-numeric
        // value such as "abc" gives 0, not null.
        return (jObject == null || name == null || jObject.isNull(name)) ? null
                : Integer.valueOf(jObject.optInt(name));
    }

    /**
     * Returns the continuation value of the entry for the current language.
     * 
     * @param activity
     *            The activity.
     * @return The continuation value, or null when there is no entry
     */
    public static String getDescription(final Activity activity) {
        LogUtil.logTrace();
        // This is the same lookup as getTitle, with the same "en" fallback, but it returns the
        // continuation field.
        final String key = toSupportedLanguage(ApplicationSettings
                .getLanguageCode(activity.getApplicationContext()));
        final HashMap<String, SitePolicies> sitePolicies = ((MilanoExpoJapanApplication) activity
                .getApplication()).getCacheMap();
        return ((sitePolicies != null) && sitePolicies.containsKey(key)) ? sitePolicies.get(key).continuation
                : null;
    }

    /**
     * Replaces null with a non-null value.
     * 
     * @param target
     *            The target object to check.
     * @return The default value when the target is null, otherwise the target.
     */
    public static String nullToEmpty(final String target) {
        LogUtil.logTrace();
        return (target == null) ? ("") : target;
    }

    /**
     * Tells whether a string is null or empty. Unlike isBlank, a string of spaces is not empty.
     * 
     * @param target
     *            The target string to check.
     * @return True when the target is null or "".
     */
    public static boolean isEmpty(final String target) {
        LogUtil.logTrace();
        return (target == null) || (target.length() == 0);
    }

    /**
     * Returns the index of gallery contents to be displayed.
     * 
     * @param context
     *            The context
     * @return The index of gallery contents to be displayed.
     */
    public static int getGalleryContentsIndex(final Context context) {
        LogUtil.logTrace();
        // This reads the key that resetGalleryContentsIndex sets back to 0.
        return getInt(context, "gallery_contents_index");
    }

    /**
     * Returns the official value of the entry for the current language.
     * 
     * @param activity
     *            The activity.
     * @return The official value, or null when there is no entry
     */
    public static String getCategory(final Activity activity) {
        LogUtil.logTrace();
        // This is the same lookup as getTitle, but it returns the official field.
        final String key = toSupportedLanguage(ApplicationSettings
                .getLanguageCode(activity.getApplicationContext()));
        final HashMap<String, SitePolicies> sitePolicies = ((MilanoExpoJapanApplication) activity
                .getApplication()).getCacheMap();
        return ((sitePolicies != null) && sitePolicies.containsKey(key)) ? sitePolicies.get(key).official
                : null;
    }

    /**
     * Returns the last segment (between slashes) in the path.
     * 
     * @param path
     *            The path to from which the last segment is needed.
     * @return The last path segment (between slashes)
     */
    public static String lastPathSegment(final String path) {
        LogUtil.logTrace();
        String at = "";
        if (path != null) {
            // split drops trailing empty strings, so "img/logo.png" gives "logo.png" and "a/b/"
            // gives "b". The string "/" gives an empty array, and "" gives [""], so both end as
            // "".
            String paths[] = path.split("/");
            if (paths.length > 0) {
                at = paths[paths.length - 1];
            }
        }
        return at;
    }

    /**
     * Returns the named value from JSONObject. The JSONObject value returned or
     * null when: jObject is null, name is null, or when name indexes a JSON
     * null Object.
     * @param jObject JSONObject
     * @param name index associated with the value
     * @return the value mapped by name if it exists otherwise null
     */
    public static JSONObject optJSONObjectOrNull(JSONObject jObject,
            String name) {
        LogUtil.logTrace();
        // optJSONObject also yields null when the value exists but is not a JSON object.
        return (jObject == null || name == null || jObject.isNull(name)) ? null
                : jObject.optJSONObject(name);
    }

    /**
     * Returns the event value of the entry for the current language.
     * 
     * @param activity
     *            The activity.
     * @return The event value, or null when there is no entry
     */
    public static String getThumbnailUrl(final Activity activity) {
        LogUtil.logTrace();
        // This is the same lookup as getTitle, but it returns the event field.
        final String key = toSupportedLanguage(ApplicationSettings
                .getLanguageCode(activity.getApplicationContext()));
        final HashMap<String, SitePolicies> sitePolicies = ((MilanoExpoJapanApplication) activity
                .getApplication()).getCacheMap();
        return ((sitePolicies != null) && sitePolicies.containsKey(key)) ? sitePolicies.get(
                key).event : null;
    }

    /**
     * The match is exact and case-sensitive, so "JA", "ja-JP" and null all map to "en". getBaseUrl
     * uses the same mapping inline and must stay in step.
     */
    private static String toSupportedLanguage(final String languageCode) {
        LogUtil.logTrace();
        return "ja".equals(languageCode) ? ("ja") : ("it"
                .equals(languageCode) ? ("it") : ("en"));
    }

    /**
     * Returns the named value from JSONObject. The JSONArray value returned or
     * null when: jObject is null, name is null, or when name indexes a JSON
     * null Object.
     * @param jObject JSONObject
     * @param name index associated with the value
     * @return the value mapped by name if it exists otherwise null
     */
    public static JSONArray optJSONArrayOrNull(final JSONObject jObject,
            final String name) {
        LogUtil.logTrace();
        // optJSONArray also yields null when the value exists but is not a JSON array.
        return (jObject == null || name == null || jObject.isNull(name)) ? null
                : jObject.optJSONArray(name);
    }

    /**
     * Resets the index of gallery contents to be displayed.
     * 
     * @param context
     *            The context.
     */
    public static void resetGalleryContentsIndex(final Context context) {
        LogUtil.logTrace();
        putInt(context, "gallery_contents_index", 0);
    }

    /**
     * Returns the salone value of the entry for the current language.
     * 
     * @param activity
     *            The activity.
     * @return The salone value, or null when there is no entry
     */
    public static String getAreaName(final Activity activity) {
        LogUtil.logTrace();
        final String key = toSupportedLanguage(ApplicationSettings
                .getLanguageCode(activity.getApplicationContext()));
        // This is the same lookup as getTitle, but it returns the salone field.
        final HashMap<String, SitePolicies> sitePolicies = ((MilanoExpoJapanApplication) activity
                .getApplication()).getCacheMap();
        return ((sitePolicies != null) && sitePolicies.containsKey(key)) ? sitePolicies.get(key).salone
                : null;
    }

    /**
     * Returns the ID list string of target gallery contents.
     * 
     * @param context
     *            The context.
     * @return The ID list string.
     */
    public static String getDisplayTargetGalleryContents(final Context context) {
        LogUtil.logTrace();
        return getString(context,
                "display_target_gallery_contents");
    }

    /**
     * Returns the policy value of the entry for the current language.
     * 
     * @param activity
     *            The activity.
     * @return The policy value, or null when there is no entry
     */
    public static String getImageUrl(final Activity activity) {
        LogUtil.logTrace();
        final String key = toSupportedLanguage(ApplicationSettings
                .getLanguageCode(activity.getApplicationContext()));
        // This is the same lookup as getTitle, but it returns the policy field.
        final HashMap<String, SitePolicies> sitePolicies = ((MilanoExpoJapanApplication) activity
                .getApplication()).getCacheMap();
        return ((sitePolicies != null) && sitePolicies.containsKey(key)) ? sitePolicies.get(key).policy
                : null;
    }

    /**
     * Returns the ID list string of processed gallery contents.
     * 
     * @param context
     *            The context.
     * @return The ID list string.
     */
    public static String getProcessedGalleryContents(final Context context) {
        LogUtil.logTrace();
        return getString(context, "processed_gallery_contents");
    }

    /**
     * Saves a new target gallery contents list.
     * 
     * @param context
     *            The context.
     * @param contentIds
     *            ID list string.
     */
    public static void setDisplayTargetGalleryContents(final Context context,
            final String contentIds) {
        LogUtil.logTrace();
        putString(context, "display_target_gallery_contents", contentIds);
    }

    /**
     * Returns the map value of the entry for the current language.
     * 
     * @param activity
     *            The activity.
     * @return The map value, or null when there is no entry
     */
    public static String getAltText(final Activity activity) {
        LogUtil.logTrace();
        final String key = toSupportedLanguage(ApplicationSettings
                .getLanguageCode(activity.getApplicationContext()));
        // This is the same lookup as getTitle, but it returns the map field.
        final HashMap<String, SitePolicies> sitePolicies = ((MilanoExpoJapanApplication) activity
                .getApplication()).getCacheMap();
        return ((sitePolicies != null) && sitePolicies.containsKey(key)) ? sitePolicies.get(
                key).map : null;
    }

    /**
     * Returns complete contents.
     * 
     * @param context
     *            The context.
     * @return A collection of contents.
     */
    public static Set<String> getCompleteGalleryContents(final Context context) {
        LogUtil.logTrace();
        return getStringSet(context, "complete_gallery_contents");
    }

    /**
     * Saves a list of processed contents.
     * 
     * @param context
     *            The context.
     * @param contentIds
     *            ID list string.
     */
    public static void setProcessedGalleryContents(final Context context,
            final String contentIds) {
        LogUtil.logTrace();
        putString(context, "processed_gallery_contents", contentIds);
    }

    /**
     * Returns the rules value of the entry for the current language.
     * 
     * @param activity
     *            The activity.
     * @return The rules value, or null when there is no entry
     */
    public static String getCode(final Activity activity) {
        LogUtil.logTrace();
        final String key = toSupportedLanguage(ApplicationSettings
                .getLanguageCode(activity.getApplicationContext()));
        // This is the same lookup as getTitle, but it returns the rules field.
        final HashMap<String, SitePolicies> sitePolicies = ((MilanoExpoJapanApplication) activity
                .getApplication()).getCacheMap();
        return ((sitePolicies != null) && sitePolicies.containsKey(key)) ? sitePolicies.get(
                key).rules : null;
    }

    /**
     * Returns a user code.
     * 
     * @param context
     *            The context.
     * @return The user code.
     */
    public static String getUserCode(final Context context) {
        LogUtil.logTrace();
        return getString(context, "user_code");
    }

    /**
     * Sets a user code.
     * 
     * @param context
     *            The context.
     * @param userCode
     *            The user code.
     */
    public static void setUserCode(final Context context, final String userCode) {
        LogUtil.logTrace();
        putString(context, "user_code", userCode);
    }

    /**
     * Returns the credits value of the entry for the current language.
     * 
     * @param activity
     *            The activity.
     * @return The credits value, or null when there is no entry
     */
    public static String getLabel(final Activity activity) {
        LogUtil.logTrace();
        final String key = toSupportedLanguage(ApplicationSettings
                .getLanguageCode(activity.getApplicationContext()));
        // This is the same lookup as getTitle, but it returns the credits field.
        final HashMap<String, SitePolicies> sitePolicies = ((MilanoExpoJapanApplication) activity
                .getApplication()).getCacheMap();
        return ((sitePolicies != null) && sitePolicies.containsKey(key)) ? sitePolicies.get(
                key).credits : null;
    }

    /**
     * Returns a list of unsent content IDs.
     * 
     * @param context
     *            The context.
     * @return A list of unsent content IDs.
     */
    public static String getUnsentContentIds(final Context context) {
        LogUtil.logTrace();
        return getString(context, "unsent_content_ids");
    }

    /**
     * Saves a list of unsent content IDs.
     * 
     * @param context
     *            The context.
     * @param contentIds
     *            A list of unsent content IDs.
     */
    public static void setUnsentContentIds(final Context context,
            final String contentIds) {
        LogUtil.logTrace();
        putString(context, "unsent_content_ids", contentIds);
    }

    /**
     * Displays a URL not found error notification.
     * 
     * @param activity
     *            The activity to bind as the owner.
     */
    public static void showUrlNotFound(final Activity activity) {
        LogUtil.logTrace();
        // There is no null check and no listener, so activity must be non-null and dismissing the
        // dialog triggers no callback.
        showAlertDialog(activity, activity.getString(
                R.string.alert_message_url_not_found), activity.getString(R.string.ok), null,
                false);
    }

    /**
     * Clears a list of unsent content IDs.
     * 
     * @param context
     *            The context.
     */
    public static void clearUnsentContentIds(final Context context) {
        LogUtil.logTrace();
        // Clearing writes null under the same key that setUnsentContentIds and getUnsentContentIds
        // use.
        putString(context, "unsent_content_ids", null);
    }

    /**
     * Returns the state of the contents(whether it is saved in cache or not).
     * 
     * @param context
     *            The context.
     * @param fileName
     *            File name.
     * @return T/F
     */
    public static boolean hasCachedFile(final Context context,
            final String fileName) {
        LogUtil.logTrace();
        boolean has = false;
        // An empty name is rejected because new File(dir, "") resolves to the cache directory
        // itself, which exists and would wrongly report true.
        if ((context != null && fileName != null)
                && (fileName.equals("") != true)) {
            // Only the top of the app cache directory is searched, and a name containing "/"
            // resolves to a subpath.
            File file = new File(context.getCacheDir(), fileName);
            has = file.exists();
        }
        return has;
    }

    /**
     * Gets the width of the current display.
     * 
     * @param context
     *            Application context.
     * @return Width of the current display.
     */
    public static int getDisplayWidth(final Context context) {
        LogUtil.logTrace();
        // The width reflects the current rotation, so width and height swap when the device turns.
        return getDisplaySize(context).x;
    }

    /**
     * Gets the size of the current display.
     * 
     * @param context
     *            Application context.
     * @return A point where x is the width and y the height.
     */
    public static Point getDisplaySize(final Context context) {
        LogUtil.logTrace();
        // context must supply WINDOW_SERVICE. An application context does.
        final Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point size = new Point();
        // getSize fills the point in pixels.
        display.getSize(size);
        return size;
    }

    /**
     * Returns an appropriate site base URL depending on the language setting.
     * 
     * @param context
     *            Application context.
     * @return A base URL.
     */
    public static String getBaseUrl(final Context context) {
        LogUtil.logTrace();
        final String languageCode = ApplicationSettings
                .getLanguageCode(context);
        // This uses the same ja/it/else-en choice as toSupportedLanguage, so unknown or null codes
        // get the English base URL.
        return "ja".equals(languageCode) ? "http://www.site.example" : ("it"
                .equals(languageCode) ? ("http://www.site.example/it/") : ("http://www.site.example/en/"));
    }
}
