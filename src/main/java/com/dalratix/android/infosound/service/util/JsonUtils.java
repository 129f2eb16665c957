/*
 * Reads single values and string or integer arrays out of JSON text. When parsing or lookup fails,
 * it returns a caller default, -1 or a possibly partial list instead of throwing. The scalar
 * getters and hasKey find keys with findKeyIgnoreCase, ignoring case and spaces around the stored
 * key. For a top-level array of objects, the scalar getters scan the elements until a value counts
 * as found. Every method parses the text afresh, so nothing is cached between calls.
 */
package com.dalratix.android.infosound.service.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonUtils {
  public static final int getInt(String jsonStr, String key, int defaultRet) {
    int ret = defaultRet;
    try {
      // nextValue only determines the top-level type. A bare number, string or literal matches
      // neither branch and leaves the default.
      Object json = new JSONTokener(jsonStr).nextValue();
      if (json instanceof JSONArray) {
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObj = jsonArray.getJSONObject(i);
          // When no key matches, findKeyIgnoreCase gives null and getInt throws. That ends the
          // scan, and the value so far is returned: the default if this was the first element,
          // otherwise the previous element's zero.
          ret = jsonObj.getInt(findKeyIgnoreCase(jsonObj, key));
          // Zero counts as not found. So '[{"n":0},{"N":7}]' with key "n" returns 7.
          if (ret != 0) {
            break;
          }
        }
      } else if (json instanceof JSONObject) {
        JSONObject jsonObject = new JSONObject(jsonStr);
        ret = jsonObject.getInt(findKeyIgnoreCase(jsonObject, key));
      }
    } catch (JSONException e) {
      e.toString();
    }
    return ret;
  }
  
  public static final long getLong(String jsonStr, String key) {
    // There is no caller default here. -1 comes back when parsing or lookup fails, and the broad
    // catch also covers exceptions other than JSONException.
    long ret = -1;
    try {
      Object json = new JSONTokener(jsonStr).nextValue();
      if (json instanceof JSONArray) {
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObj = jsonArray.getJSONObject(i);
          ret = jsonObj.getLong(findKeyIgnoreCase(jsonObj, key));
          if (ret != 0) {
            break;
          }
        }
      } else if (json instanceof JSONObject) {
        JSONObject jsonObject = new JSONObject(jsonStr);
        ret = jsonObject.getLong(findKeyIgnoreCase(jsonObject, key));
      }
    } catch (JSONException e) {
      e.toString();
    } catch (Exception e) {
      e.toString();
    }
    return ret;
  }

  public static final String getString(String jsonStr, String key, String defaultRet) {
    String ret = defaultRet;
    try {
      Object json = new JSONTokener(jsonStr).nextValue();
      if (json instanceof JSONArray) {
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObj = jsonArray.getJSONObject(i);
          ret = jsonObj.getString(findKeyIgnoreCase(jsonObj, key));
          // getString returns a string or throws, so the first element decides the result.
          if (ret != null) {
            break;
          }
        }
      } else if (json instanceof JSONObject) {
        JSONObject jsonObject = new JSONObject(jsonStr);
        ret = jsonObject.getString(findKeyIgnoreCase(jsonObject, key));
      }
    } catch (JSONException e) {
      e.toString();
    }
    return ret;
  }
  
  /**
   * Returns the key as the object spells it, so the caller's exact-name lookup succeeds. Stored
   * keys are trimmed but targetKey is not, so " Count " matches "count". Gives the first match in
   * iteration order, or null if none matches.
   */
  private static String findKeyIgnoreCase(JSONObject jsonObj, String targetKey) {
    @SuppressWarnings("unchecked")
    Iterator<String> keys = jsonObj.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      if (key.trim().equalsIgnoreCase(targetKey)) {
        return key;
      }
    }
    return null;
  }
  
  public static final boolean getBoolean(String jsonStr, String key, boolean defaultRet) {
    boolean ret = defaultRet;
    try {
      Object json = new JSONTokener(jsonStr).nextValue();
      if (json instanceof JSONArray) {
        JSONArray jsonArray = new JSONArray(jsonStr);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject jsonObj = jsonArray.getJSONObject(i);
          ret = jsonObj.getBoolean(findKeyIgnoreCase(jsonObj, key));
          // Only true stops the scan; a false value moves on to the next element.
          if (ret) {
            break;
          }
        }
      } else if (json instanceof JSONObject) {
        JSONObject jsonObject = new JSONObject(jsonStr);
        ret = jsonObject.getBoolean(findKeyIgnoreCase(jsonObject, key));
      }
    } catch (JSONException e) {
      e.toString();
    }
    return ret;
  }
  
  public static List<Integer> parseIntArray(String intArrayJson) {
    String actionName = "getIntArr:" + intArrayJson;
    List<Integer> list = new ArrayList<Integer>();
    try {
      // A malformed element ends the loop but keeps the entries read so far, so '[1,2,"x"]' yields
      // [1, 2].
      JSONArray jsonArr = new JSONArray(intArrayJson);
      for (int i = 0; i < jsonArr.length(); i++) {
        list.add(jsonArr.getInt(i));
      }
    } catch (JSONException e) {
      e.toString();
    }
    return list;
  }

  public static List<String> getStringArray(String jsonStr, String key) {
    String actionName = "getStringArr:" + key;
    List<String> list = new ArrayList<String>();
    if (jsonStr == null || key == null || jsonStr.length() == 0) {
      return list;
    }
    try {
      JSONObject jsonObject;
      jsonObject = new JSONObject(jsonStr);
      // Here the key must match exactly, and the top level must be an object. A failure returns
      // whatever was collected.
      JSONArray jsonArr = jsonObject.getJSONArray(key);
      String strJsonArrSize = "ArrSize:" + jsonArr.length();
      for (int i = 0; i < jsonArr.length(); i++) {
        list.add(jsonArr.getString(i));
      }
    } catch (JSONException e) {
      e.toString();
    }
    return list;
  }
  
  public static boolean hasKey(String jsonStr, String key) {
    String actionName = "hasKey:" + key;
    if (TextUtils.isEmpty(jsonStr) || TextUtils.isEmpty(key)) return false;
    try {
      JSONObject jsonObj = new JSONObject(jsonStr);
    	// An array at the top level, malformed text, or an empty text or key all give false.
    	return (findKeyIgnoreCase(jsonObj, key) != null) ? true:false;
    } catch (JSONException e1) {
      return false;
    }
  }
}
