/*
 * Runs one BaseRequest as an AsyncTask. onPreExecute, on the UI thread, shows a progress dialog
 * and calls onStart; doInBackground builds, sends and reads the HTTP request; onPostExecute, back
 * on the UI thread, closes the dialog and calls onError, onSuccess or onFailure. Failures in the
 * worker are logged, stored in exception and turned into a null result, which onPostExecute
 * reports through onError. It reads the owner's fields directly and writes default timeouts and
 * success codes back into it.
 */
package jp.co.fenrenix.library.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * リクエストを実行します。
 * 
 *
 */
  final class RequestTask extends AsyncTask<Void, Void, Response> {
    final BaseRequest owner;
    /**
     * Holds the cause of a null result so onPostExecute can pass it to onError.
     */
    Exception exception;
    // ビジー表示
    ProgressDialog progressDialog;

    RequestTask(BaseRequest owner) {
        this.owner = owner;
    }

    @Override
    protected final void onPreExecute() {
        LogUtil.logLocation();

        // Returns null when no activity was given; no dialog is shown then, and dismissDialog
        // later ignores the null.
        this.progressDialog = CommonUtil.showProgressDialog(
                this.owner.activity, this.owner.progressMessage);

        if (this.owner.listener != null) {
            this.owner.listener.onStart();
        }
    }

    @Override
    protected final Response doInBackground(Void... params) {
        return performRequest();
    }

    private Response performRequest() {
        LogUtil.logLocation();
        // The subclass chooses the HTTP method, and the type of the returned object selects the
        // body handling below.
        HttpUriRequest request = this.owner.createRequest();

        // ヘッダ設定
        try {
            BaseRequest owner = this.owner;

            LogUtil.logLocation();
            if (owner.contentType != null) {
                // setHeader replaces any existing Content-Type, while the extra headers use
                // addHeader, so repeated names are all sent.
                request.setHeader("Content-Type", owner.contentType);
            }

            if (owner.headers != null) {
                Iterator<Map.Entry<String, String>> i = owner.headers
                        .entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry<String, String> obj = i.next();
                    request.addHeader(obj.getKey(), obj.getValue());
                }
            }
        } catch (NullPointerException e) {
            if (this.owner.listener != null) {
                this.owner.listener.onError(e);
            }
            return null;
        }

        // PatchHttpPost extends HttpPost, so PATCH requests take this branch too.
        if (request instanceof HttpPost) {
            try {
                if (this.owner.formParams != null
                        && !this.owner.formParams.isEmpty()) {
                    UrlEncodedFormEntity entity;

                    entity = new UrlEncodedFormEntity(this.owner.formParams,
                            this.owner.charset);
                    ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
                }

                // A non-empty JSON string replaces the form entity set above, so when both are
                // present only the JSON is sent.
                if (this.owner.jsonString != null
                        && this.owner.jsonString.length() > 0) {

                    StringEntity entity;

                    entity = new StringEntity(this.owner.jsonString,
                            this.owner.charset);
                    ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
                }

                // デバッグ用
                try {
                    // Both entity types used here are repeatable, so reading one for logging
                    // leaves it intact for sending; with no entity set the call throws and only
                    // the debug log records it.
                    String text = EntityUtils.toString(
                            ((HttpEntityEnclosingRequestBase) request)
                                    .getEntity(), this.owner.charset);
                    LogUtil.logDebug("request string=" + text);
                } catch (Exception e) {
                    LogUtil.logError("debug code error.", e);
                }

            } catch (UnsupportedEncodingException e) {
                LogUtil.logError("parameter encoding error.", e);
                this.exception = e;
                return null;
            }
        } else if (request instanceof HttpGet) {
            // 処理なし
        } else {
            // Any request type other than HttpPost or HttpGet is rejected before sending and
            // reported straight to the listener.
            String errMsg = "HttpUriRequest instance is illegal. request method is "
                    + request.getMethod() + ".";
            LogUtil.logFatal(errMsg);
            if (this.owner.listener != null) {
                this.owner.listener
                        .onError(new IllegalArgumentException(errMsg));
            }
            return null;
        }

        LogUtil.logDebug("uri = " + request.getURI().getPath());

        // 送信ヘッダ
        Header[] headers = request.getAllHeaders();
        if (headers != null) {
            for (Header field : headers) {
                LogUtil.logDebug("header field name = " + field.getName()
                        + " : value = " + field.getValue());
            }
        }

        Response response = null;
        try {
            // リクエスト送信準備
            final DefaultHttpClient DefHttpClient = new DefaultHttpClient();
            final HttpParams httpParams = DefHttpClient.getParams();
            // Zero or negative timeouts fall back to 20 s to connect and 60 s to read, and these
            // defaults are written back into the owner.
            if (this.owner.connectTimeout <= 0) {
                this.owner.connectTimeout = 20 * 1000; // [ms]
            }
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    this.owner.connectTimeout);
            if (this.owner.readTimeout <= 0) {
                this.owner.readTimeout = 60 * 1000; // [ms]
            }
            HttpConnectionParams.setSoTimeout(httpParams,
                    this.owner.readTimeout);

            // リクエスト送信
            final HttpResponse httpResponse = DefHttpClient.execute(request);
            final StatusLine status = httpResponse.getStatusLine();
            final int statusCode = status.getStatusCode();
            LogUtil.logDebug("http status code = " + statusCode);

            String responseString = null;
            byte[] responseBytes = null;
            // SC_OK and default share the body parsing and then fall through into SC_NOT_MODIFIED,
            // so every status code produces a Response; a 304 skips the entity and leaves both
            // body fields null. For example, a 404 with application/json has its text read and is
            // later sent to onFailure unless 404 was added as a success code.
            switch (statusCode) {
            case HttpStatus.SC_OK:
            default:
                // レスポンス解析
                final HttpEntity entity = httpResponse.getEntity();
                if (entity != null && entity.getContentType() != null) {
                    final String contentType = entity.getContentType()
                            .getValue();
                    LogUtil.logDebug("contentType = " + contentType);

                    // Matching is by substring, so application/json; charset=utf-8 yields a
                    // string; any other type yields bytes, and an entity without a Content-Type
                    // header leaves both body fields null.
                    if (contentType.contains("text/plain")
                            || contentType.contains("text/html")
                            || contentType.contains("application/json")) {

                        responseString = EntityUtils.toString(entity,
                                this.owner.charset);
                        LogUtil.logDebug("responseString = " + responseString);
                    } else {
                        responseBytes = EntityUtils.toByteArray(entity);
                        LogUtil.logDebug("byte[].length = "
                                + responseBytes.length);
                    }
                }
            case HttpStatus.SC_NOT_MODIFIED:
                // With no configured success codes the owner gets a list holding only 200, and
                // this same list is handed to the Response.
                if (this.owner.successCodes == null) {
                    this.owner.successCodes = new ArrayList<Integer>();
                    this.owner.successCodes.add(HttpStatus.SC_OK);
                }
                response = new Response(responseString, statusCode,
                        responseBytes, this.owner.successCodes);
                break;
            }
        } catch (SSLException e) {
            LogUtil.logError("ssl error.", e);
            this.exception = e;
            return null;
        } catch (IOException e) {
            LogUtil.logError("i/o error.", e);
            this.exception = e;
            return null;
        } catch (NullPointerException e) {
            LogUtil.logError("error.", e);
            this.exception = e;
            return null;
        } catch (Exception e) {
            LogUtil.logError("error.", e);
            this.exception = e;
            return null;
        } catch (Throwable e) {
            LogUtil.logError("error.", e);
            this.exception = new Exception(e);
            return null;
        }

        return response;
    }

    @Override
    protected final void onPostExecute(Response response) {
        LogUtil.logLocation();

        // The dialog is closed before any callback runs.
        CommonUtil.dismissDialog(this.progressDialog);

        if (this.owner.listener != null) {
            if (response == null) {
                this.owner.listener.onError(exception);
            } else {
                LogUtil.logLocation();
                // The status code is boxed for contains; for example, success codes [201] with
                // status 200 gives onFailure, since the 200 default is only added when no codes
                // were set.
                boolean match = response.successCodes != null
                        && response.successCodes.contains(response.statusCode);
                if (match) {
                    this.owner.listener.onSuccess(response);
                } else {
                    this.owner.listener.onFailure(response);
                }
            }
        }
    }
}
