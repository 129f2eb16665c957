/*
 * Carries the outcome of one request: the status code, the body as text or as bytes depending on
 * content type, and the success codes used to judge it. getJson parses the text body into a
 * JSONObject on first use and caches it.
 */
package jp.co.fenrenix.library.network;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * レスポンスデータコンテナです.
 * 
 * 
 */
public final class Response {
  public JSONObject json = null;
  public String body;
  public byte[] rawBody;
  public int statusCode;
  List<Integer> successCodes;

  /**
   * コンストラクタ
   * 
   * @param json String
   * @param statusCode HTTPステータスコード
   * @param rawBody バイナリデータ
   * @param successCodes 成功とみなしたHTTPステータスコード群
   */
  public Response(String json, int statusCode, byte[] rawBody, List<Integer> successCodes) {
    this.body = json;
    this.statusCode = statusCode;
    this.rawBody = rawBody;
    this.successCodes = successCodes;
  }

  /**
   * JSONObjectへ変換を試みます。 JSONObjectへの変換に失敗すると、メンバjsonは変更されません。
   * 
   * @return json JSONObject
   */
  public final JSONObject getJson() {
    LogUtil.logLocation();
    if (this.json == null && this.body != null) {
      try {
        // On a JSONException json stays null, so a later call parses again; a body that is a JSON
        // array or plain text never converts.
        this.json = new JSONObject(this.body);
      } catch (JSONException e) {
        LogUtil.logException("json error.", e);
      }
    }
    return this.json;
  }
}
