/*
 * Builds and starts the app's HTTP calls to the mobile API: a user-settings update, a content
 * search and an access-log post. Each call reads the user code from CommonUtils and the view code
 * from UserIdStore. It then builds either a JSON body or a query string and hands it to the
 * network library's PostRequest or GetRequest. The settings update and the search report back
 * through the caller's RequestCallback and can show a progress message. The access log is sent
 * with no callback and no progress UI.
 */
package jp.mivinia.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.fenrenix.library.network.PostRequest;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequests
{
  /**
   * Returns the progress dialog text from resources, or an empty string when the context is null,
   * so callers always get a non-null message.
   */
  public static String getProgressMessage(Context context)
  {
    LogUtil.logTrace();

    if (context != null)
      return context.getResources().getString(R.string.message_progress_dialog);

    return "";
  }

  /**
   * Headers sent with the JSON API requests: the accepted type, and a user agent naming the app,
   * its version code and the device. Each request sets its own Content-Type.
   */
  public static Map<String, String> getHeaders(Context context)
  {
    LogUtil.logTrace();

    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Accept", "application/json");
    // Gives values of the form <package>/<versionCode> (Android <release>; <model>).
    headers.put("User-Agent", context.getPackageName() + "/" + CommonUtils.getVersionCode(context)
        + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
    return headers;
  }

  /**
   * Posts to the user's own URL with _method set to PATCH in the body. Blank strings and null
   * Booleans are left out of the nested user object, so only the given settings are sent. For
   * example, language "en" alone gives
   * {"user_code":…,"view_code":…,"_method":"PATCH","user":{"language":"en"}}. The user code goes
   * into the URL path without encoding; a null code is formatted as the text "null".
   */
  public static void updateUserSettings(Activity activity, Context context, RequestCallback callback, String deviceCode, String language, Boolean continuousUseAgreed, Boolean pushNotification)
  {
    LogUtil.logTrace();
    LogUtil.logTrace();

    String userCode = CommonUtils.getUserCode(context);

    String url = String.format("http://api.example/mobile/users/%s.json", userCode);

    PostRequest httpRequest = new PostRequest(url, callback);

    httpRequest.setContentType("application/json");

    JSONObject obj1 = new JSONObject();
    JSONObject obj2 = new JSONObject();
    try
    {
      if (!CommonUtils.isBlank(deviceCode))
      {
        obj1.put("device_code", deviceCode);
      }
      if (!CommonUtils.isBlank(language))
      {
        obj1.put("language", language);
      }
      if (continuousUseAgreed != null)
      {
        obj1.put("continuous_use_agreed_at", continuousUseAgreed.booleanValue());
      }
      if (pushNotification != null)
      {
        obj1.put("push_notification", pushNotification.booleanValue());
      }

      obj2.put("user_code", userCode);
      obj2.put("view_code", UserIdStore.getViewCode());
      obj2.put("_method", "PATCH");
      obj2.put("user", obj1);
    }
    catch (JSONException e)
    {
      // On a JSON error the body built so far is still sent, possibly without the user object.
      LogUtil.logException("error json exception.", e);
    }

    httpRequest.setJsonString(obj2.toString());

    // A progress message is set only when there is an activity; with a null activity the request
    // runs without one.
    if (activity != null) {
      httpRequest.setProgressMessage(getProgressMessage(context));
    }

    httpRequest.executeAsync(activity);
  }

  /**
   * activity must not be null, because its application context supplies the user code and the
   * progress message. Lists are appended as repeated bracketed keys in list order, and null or
   * empty lists and a blank keyword add nothing. For example, food types [1, 3], category [7] and
   * keyword "tea" append &food_type_codes[]=1&food_type_codes[]=3&category_ids[]=7&keyword=tea.
   */
  public static void searchContents(Activity activity, RequestCallback callback, List<Integer> foodTypeCodes, List<Integer> categoryIds, String keyword)
  {
    LogUtil.logTrace();

    Context localContext = activity.getApplicationContext();

    LogUtil.logTrace();

    String userCode = CommonUtils.getUserCode(localContext);

    String viewCode = UserIdStore.getViewCode();

    StringBuilder strBuilder = new StringBuilder();
    // User and view codes go into the query as they are, without URL-encoding.
    strBuilder.append(String.format("http://api.example/mobile/contents/search.json?user_code=%s&view_code=%s", new Object[] { userCode, viewCode }));

    if ((foodTypeCodes != null) && (!foodTypeCodes.isEmpty()))
    {
      for (Iterator iter = foodTypeCodes.iterator(); iter.hasNext(); ) { int type = ((Integer)iter.next()).intValue();

        strBuilder.append("&");
        strBuilder.append("food_type_codes[]");
        strBuilder.append("=");
        strBuilder.append(type);
      }
    }
    if ((categoryIds != null) && (!categoryIds.isEmpty()))
    {
      for (Iterator iter = categoryIds.iterator(); iter.hasNext(); ) { int category = ((Integer)iter.next()).intValue();

        strBuilder.append("&");
        strBuilder.append("category_ids[]");
        strBuilder.append("=");
        strBuilder.append(category);
      }
    }
    if (!CommonUtils.isBlank(keyword))
    {
      strBuilder.append("&");
      strBuilder.append("keyword");
      strBuilder.append("=");
      // ASCII and full-width (U+3000) spaces both become '+'; the rest of the keyword is
      // URL-encoded as UTF-8, e.g. "a b" gives "keyword=a+b".
      try
      {
        strBuilder.append(URLEncoder.encode(keyword.replace("\u3000", " "), "UTF-8"));
      }
      catch (UnsupportedEncodingException e)
      {
        // If encoding fails, the query ends with an empty keyword= parameter.
        LogUtil.logException("error encoding exception.", e);
      }
    }
     LogUtil.logInfo("get contents url=" + strBuilder.toString());

     GetRequest httpRequest = new GetRequest(strBuilder.toString(), callback);

     // Every parameter is in the query string, so this GET has no body and takes a null content
     // type.
     httpRequest.setContentType(null);

    httpRequest.setProgressMessage(getProgressMessage(localContext));

    httpRequest.executeAsync(activity);
  }

  /**
   * Posts one access-log record with a null callback and uses startAsync rather than executeAsync,
   * so no activity or progress message is involved. 201 is added as a success code. A null method
   * or URL is sent as an empty string inside {"access_log":{...}}.
   */
  public static void sendAccessLog(Context context, String httpMethod, String accessUrl)
  {
    LogUtil.logTrace();

    PostRequest httpRequest = new PostRequest("http://api.example/mobile/access_logs.json", null);

    httpRequest.addSuccessCode(201);
    httpRequest.setContentType("application/json");

    JSONObject obj1 = new JSONObject();
    JSONObject obj2 = new JSONObject();
    try
    {
      obj1.put("view_code", UserIdStore.getViewCode());

      LogUtil.logTrace();

      obj1.put("user_code", CommonUtils.getUserCode(context));

      obj1.put("http_method", httpMethod == null ? "" : httpMethod);

      obj1.put("access_url", accessUrl == null ? "" : accessUrl);

      obj2.put("access_log", obj1);
    }
    catch (JSONException e) {
      LogUtil.logException("error json exception.", e);
    }

    httpRequest.setJsonString(obj2.toString());

    httpRequest.startAsync();
  }
}
