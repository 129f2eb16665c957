/*
 * Runs one HTTP exchange on whatever thread executes it: run picks a request from requestType,
 * where types 1 to 4 post a JSON body and 5 and 6 issue a GET, then reports to the
 * RequestListener. doPost2 and doGet each build a fresh DefaultHttpClient through configureParams
 * and raise busy just before executing. run maps any exception to a RequestErrorCode, and every
 * path ends by clearing busy, calling onRequestFinished, aborting and shutting down the client.
 * readBody and isGzipEncoded are static helpers for turning a response into text.
 */
package com.dalratix.android.infosound.service.http;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.content.request.RequestFlag;
import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.android.infosound.service.serverlist.ServerUrlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestTask
  implements Runnable
{
  /**
   * The constructors fill different subsets of these and leave the rest null or 0; run reads
   * messageType and deviceId for type 1, deviceId for 2, code and uniqueId for 3, uniqueId for 4,
   * and doGet reads timeStamp.
   */
  private String code;
  private String deviceId;
  private RequestFlag flag;
  private ItemInfo info;
  private RequestListener listener;
  private int requestType;
  private String timeStamp;
  /**
   * In seconds; configureParams turns it into whole milliseconds for both the connect and the read
   * timeout.
   */
  private final double timeout;
  private String uniqueId;
  private String url;
  private int messageType;
  private String providerCode;
  private String userAgent;
  
  /**
   * True only between the onBusyChanged(true) sent before execute and the matching false, so the
   * listener hears false only if it first heard true.
   */
  private boolean busy = false;
  /**
   * Per-run HTTP objects, created in doPost2 or doGet and nulled at the end of run, after which
   * abort has nothing to act on.
   */
  private HttpPost postRequest = null;
  private HttpGet getRequest = null;
  private HttpClient client = null;
  
  /**
   * Fills the fields used by types 1 and 2 plus provider code, info and flag; uniqueId, code and
   * timeStamp stay null.
   */
  public RequestTask(int requestType, int messageType, String deviceId, String providerCode, RequestListener listener, String url, ItemInfo info, RequestFlag flag, String userAgent, double timeout)
  {
    this.requestType = requestType;
    this.messageType = messageType;
    this.deviceId = deviceId;
    this.url = url;
    this.listener = listener;
    this.info = info;
    this.flag = flag;
    this.userAgent = userAgent;
    this.providerCode = providerCode;
    this.timeout = timeout;
  }
  
  /**
   * Sets only type, url, timeStamp, listener, user agent and timeout; info and flag stay null, so
   * onRequestFinished receives null for both.
   */
  public RequestTask(int paramInt, String paramString1, String paramString2, RequestListener paramRequestListener, String paramString3, double paramDouble)
  {
    this.requestType = paramInt;
    this.url = paramString1;
    this.timeStamp = paramString2;
    this.listener = paramRequestListener;
    this.userAgent = paramString3;
    this.timeout = paramDouble;
  }
  
  /**
   * Fills uniqueId and code for types 3 and 4; deviceId stays null and messageType stays 0.
   */
  public RequestTask(int paramInt, String paramString1, String paramString2, String paramString3, RequestListener paramRequestListener, String paramString4, ItemInfo paramItemInfo1, RequestFlag paramRequestFlag, String paramString5, double paramDouble)
  {
    this.requestType = paramInt;
    this.uniqueId = paramString1;
    this.code = paramString2;
    this.providerCode = paramString3;
    this.listener = paramRequestListener;
    this.url = paramString4;
    this.info = paramItemInfo1;
    this.flag = paramRequestFlag;
    this.userAgent = paramString5;
    this.timeout = paramDouble;
  }
  
  /**
   * Reads the whole entity as text, gunzipping first when isGzipEncoded says so; returns null if
   * reading fails with IllegalStateException or IOException. Being static, a listener can call it
   * on the response it is handed.
   */
  public static String readBody(org.apache.http.HttpResponse response)
  {
    String body = null;
    InputStream stream = null;
    InputStreamReader streamReader = null;
    BufferedReader reader = null;
    try
    {
      if (isGzipEncoded(response)) {
        stream = new GZIPInputStream(response.getEntity().getContent());
      } else {
        stream = response.getEntity().getContent();
      }
      // No charset is given, so the platform default applies, which on Android is UTF-8.
      streamReader = new InputStreamReader(stream);
      reader = new BufferedReader(streamReader);
      StringBuilder builder = new StringBuilder();
      String line;
      // readLine strips line terminators and the loop adds none back, so a two-line body of a and
      // b comes out as "ab".
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }
      body = builder.toString();
    }
    catch (IllegalStateException localIllegalStateException)
    {
      localIllegalStateException.toString();
    }
    catch (IOException localIOException)
    {
      localIOException.toString();
    }
    finally
    {
      // Runs after success or failure; any of the three may still be null if creation stopped
      // partway, hence the checks.
      try
      {
        if (stream != null) {
          stream.close();
        }
        if (streamReader != null) {
          streamReader.close();
        }
        if (reader != null) {
          reader.close();
        }
      }
      catch (IOException localIOException)
      {
        localIOException.toString();
      }
    }
    return body;
  }
  
  /**
   * Builds and executes a POST whose body is the JSON object run filled, possibly adding
   * ProviderCode first; JSONException from put and IOException from execute propagate to run,
   * which maps them to error codes.
   */
  private HttpResponse doPost2(JSONObject jsonObject)
    throws JSONException, IOException
  {
    HttpResponse response = null;
    // A new client on every call; run shuts it down and drops it afterwards, so no connection is
    // reused across runs.
    client = new DefaultHttpClient();
    configureParams(client.getParams());
    postRequest = new HttpPost(url);
    // Some servers expect the provider code in the request body
    if (ServerUrlUtil.needsProviderCode(url)) {
      jsonObject.put("ProviderCode", providerCode);
    }
    String postMessage = "doPost() URL : " + url + ", json=" + jsonObject;
    StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
    // The JSON text, encoded as UTF-8 by the entity, is sent as-is under a form-urlencoded content
    // type.
    entity.setContentType("application/x-www-form-urlencoded");
    postRequest.setEntity(entity);
    // Lets the server compress the reply; readBody spots gzip in the Content-Encoding header and
    // decompresses it.
    postRequest.setHeader("Accept-Encoding", "gzip, deflate");
    if (client != null)
    {
      // Raised before execute so that if execute throws, run's catch sees busy true and sends the
      // matching false.
      busy = true;
      listener.onBusyChanged(busy);
      response = client.execute(postRequest);
    }
    return response;
  }
  
  /**
   * Applies one limit to both connecting and waiting for data, e.g. a timeout of 2.5 gives 2500 ms
   * for each. The cast truncates, so a value under 0.001 becomes 0, which HttpClient treats as no
   * timeout.
   */
  private void configureParams(HttpParams paramHttpParams)
  {
    String timeoutMessage = "ConnectionTimeout : " + this.timeout;
    HttpConnectionParams.setConnectionTimeout(paramHttpParams, (int)(this.timeout * 1000.0D));
    
    HttpConnectionParams.setSoTimeout(paramHttpParams, (int)(this.timeout * 1000.0D));
    String userAgentMessage = "UserAgent : " + this.userAgent;
    HttpProtocolParams.setUserAgent(paramHttpParams, this.userAgent);
  }
  
  /**
   * Shuts down the client's connection manager, closing its connections; the client is unusable
   * afterwards, which is why run also sets it to null.
   */
  private void shutdownConnections()
  {
    if ((client != null) && (client.getConnectionManager() != null)) {
      synchronized (client)
      {
        client.getConnectionManager().shutdown();
      }
    }
  }
    
  /**
   * True only when the entity has a non-empty Content-Encoding header containing "gzip" anywhere,
   * so "x-gzip" also matches; a missing or empty header gives false.
   */
  public static boolean isGzipEncoded(org.apache.http.HttpResponse response)
  {
    boolean isHit = false;
    Header localHeader = response.getEntity().getContentEncoding();
    if (localHeader != null)
    {
      String str = localHeader.getValue();
      if ((!TextUtils.isEmpty(str)) && (str.contains("gzip"))) {
        isHit = true;
      }
    }
    return isHit;
  }
  
  /**
   * Executes a GET on url with the same timeouts and user agent as the POST path, raising busy
   * just before execute.
   */
  private org.apache.http.HttpResponse doGet()
    throws IOException
  {
    org.apache.http.HttpResponse response = null;
    client = new DefaultHttpClient();
    HttpParams params = client.getParams();
    configureParams(params);
    // A non-empty timeStamp travels as If-Modified-Since through the client's default headers,
    // which DefaultHttpClient adds to each request; a 304 Not Modified reply with no body then
    // reaches the listener as a normal response.
    if (!TextUtils.isEmpty(timeStamp))
    {
      String timeStampMessage = "TIME STAMP:" + timeStamp;
      ArrayList list = new ArrayList();
      list.add(new BasicHeader("If-Modified-Since", timeStamp));
      
      params.setParameter("http.default-headers", list);
    }
    String urlMessage = "doget() URL : " + url;
    getRequest = new HttpGet(url);
    getRequest.setHeader("Accept-Encoding", "gzip, deflate");
    if ((client != null) && (getRequest != null))
    {
      busy = true;
      listener.onBusyChanged(busy);
      response = client.execute(getRequest);
    }
    return response;
  }
  
  /**
   * Aborts whichever request exists and is not already aborted; called from another thread during
   * execute, it makes execute throw, and run reports that like any other failure. The result is
   * always false and carries no information.
   */
  public final boolean abort()
  {
    if ((getRequest != null) && (!getRequest.isAborted())) {
      getRequest.abort();
    }
    if ((postRequest != null) && (!postRequest.isAborted())) {
      postRequest.abort();
    }
    return false;
  }
  
  /**
   * Builds and sends the request for requestType, then reports through the listener. Status codes
   * are not checked here: any HTTP response, including 4xx or 5xx, comes back as success with a
   * null error code.
   */
  public final void run()
  {
    // Reset so each run starts idle; a failure before execute, such as a JSON error, leaves it
    // false and no busy change is sent.
    busy = false;
    org.apache.http.HttpResponse httpResponse = null;
    try
    {
      // Types 5 and 6 issue the same GET; any type outside 1 to 6 sends nothing and falls through
      // to the success report with both the error code and the response null.
      switch (requestType)
      {
      case 1: 
        JSONObject localJSONObject1 = new JSONObject();
        localJSONObject1.put("Type", messageType);
        localJSONObject1.put("ID", deviceId);
        
        httpResponse = doPost2(localJSONObject1);
        break;
      case 2: 
        JSONObject localJSONObject2 = new JSONObject();
        localJSONObject2.put("ID", deviceId);
        httpResponse = doPost2(localJSONObject2);
        break;
      case 3: 
        JSONObject localJSONObject3 = new JSONObject();
        localJSONObject3.put("Code", code);
        localJSONObject3.put("ID", uniqueId);
        httpResponse = doPost2(localJSONObject3);
        break;
      case 4: 
        JSONObject localJSONObject4 = new JSONObject();
        localJSONObject4.put("UniqueID", uniqueId);
        httpResponse = doPost2(localJSONObject4);
        break;
      case 5: 
        httpResponse = doGet();
        
        break;
      case 6: 
        httpResponse = doGet();
        break;
      }
    }
    catch (ConnectTimeoutException localConnectTimeoutException)
    {
      // The timeout, socket, protocol and unknown-host exceptions are all IOException subtypes, so
      // they must be caught before IOException; connect and read timeouts both map to
      // ERROR_CODE_CONNECTION_TIME_OUT.
      localConnectTimeoutException.toString();
      // Each failure path repeats one sequence: clear busy if it was raised, report with a null
      // response, then abort, shut down and drop the HTTP objects.
      if (busy)
      {
        busy = false;
        listener.onBusyChanged(busy);
      }
      listener.onRequestFinished(RequestErrorCode.ERROR_CODE_CONNECTION_TIME_OUT, requestType, null, info, flag);
      
      abort();
      shutdownConnections();
      client = null;
      postRequest = null;
      getRequest = null;
      return;
    }
    catch (SocketTimeoutException localSocketTimeoutException)
    {
      localSocketTimeoutException.toString();
      if (busy)
      {
        busy = false;
        listener.onBusyChanged(busy);
      }
      listener.onRequestFinished(RequestErrorCode.ERROR_CODE_CONNECTION_TIME_OUT, requestType, null, info, flag);
      
      abort();
      shutdownConnections();
      client = null;
      postRequest = null;
      getRequest = null;
      return;
    }
    catch (SocketException localSocketException)
    {
      localSocketException.toString();
      if (busy)
      {
        busy = false;
        listener.onBusyChanged(busy);
      }
      listener.onRequestFinished(RequestErrorCode.ERROR_CODE_CONNECTION_INTERRUPTION, requestType, null, info, flag);
      
      abort();
      shutdownConnections();
      client = null;
      postRequest = null;
      getRequest = null;
      return;
    }
    catch (ClientProtocolException localClientProtocolException)
    {
      localClientProtocolException.toString();
      if (busy)
      {
        busy = false;
        listener.onBusyChanged(busy);
      }
      listener.onRequestFinished(RequestErrorCode.ERROR_CODE_CONNECTION_PROTOCOL, requestType, null, info, flag);
      
      abort();
      shutdownConnections();
      client = null;
      postRequest = null;
      getRequest = null;
      return;
    }
    catch (JSONException localJSONException)
    {
      // Comes from filling the JSON body in run or adding ProviderCode in doPost2, before anything
      // is sent.
      localJSONException.toString();
      if (busy)
      {
        busy = false;
        listener.onBusyChanged(busy);
      }
      listener.onRequestFinished(RequestErrorCode.ERROR_CODE_CONNECTION_FAILURE_JSON, requestType, null, info, flag);
      
      abort();
      shutdownConnections();
      client = null;
      postRequest = null;
      getRequest = null;
      return;
    }
    catch (UnknownHostException localUnknownHostException)
    {
      localUnknownHostException.toString();
      if (busy)
      {
        busy = false;
        listener.onBusyChanged(busy);
      }
      listener.onRequestFinished(RequestErrorCode.ERROR_CODE_CONNECTION_UNKNOWN_HOST, requestType, null, info, flag);
      
      abort();
      shutdownConnections();
      client = null;
      postRequest = null;
      getRequest = null;
      return;
    }
    catch (IOException localIOException)
    {
      // Remaining IOExceptions, including an abort from another thread that does not surface as a
      // SocketException, map to ERROR_CODE_CONNECTION_EXCEPTION.
      localIOException.toString();
      if (busy)
      {
        busy = false;
        listener.onBusyChanged(busy);
      }
      listener.onRequestFinished(RequestErrorCode.ERROR_CODE_CONNECTION_EXCEPTION, requestType, null, info, flag);
      
      abort();
      shutdownConnections();
      client = null;
      postRequest = null;
      getRequest = null;
      return;
    }
    catch (Exception localException)
    {
      // Unchecked exceptions land here too, for example the IllegalArgumentException that HttpPost
      // or HttpGet throws for a malformed url.
      localException.toString();
      if (busy)
      {
        busy = false;
        listener.onBusyChanged(busy);
      }
      listener.onRequestFinished(RequestErrorCode.ERROR_CODE_CONNECTION_EXCEPTION, requestType, null, info, flag);
      
      abort();
      shutdownConnections();
      client = null;
      postRequest = null;
      getRequest = null;
      return;
    }
    catch (Throwable localThrowable)
    {
      // Errors and anything else not caught above reach here; the listener gets a null code and
      // null response, and the throwable is rethrown after cleanup.
      if (busy)
      {
        busy = false;
        listener.onBusyChanged(busy);
      }
      listener.onRequestFinished(null, requestType, null, info, flag);
      
      abort();
      shutdownConnections();
      client = null;
      postRequest = null;
      getRequest = null;
      throw localThrowable;
    }
    // On success busy is cleared before the report, and the abort and shutdown that follow
    // onRequestFinished close the connection still backing an unread entity, so the listener must
    // read the body, for example with readBody, inside that callback.
    if (busy)
    {
      busy = false;
      listener.onBusyChanged(busy);
    }
    // A null error code does not promise a response: it is also null when requestType matched no
    // case.
    listener.onRequestFinished(null, requestType, httpResponse, info, flag);
    
    abort();
    shutdownConnections();
    client = null;
    postRequest = null;
    getRequest = null;
  }
}
