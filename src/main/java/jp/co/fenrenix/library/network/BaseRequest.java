/*
 * Holds the settings of one HTTP request and runs it through a RequestTask created at
 * construction. Subclasses supply the HttpUriRequest through createRequest; callers set content
 * type, headers, form parameters, a JSON body, success codes and timeouts, then call startAsync,
 * executeAsync or executeSync. RequestTask reads these package-private fields on its worker
 * thread, writes back default timeouts and success codes, and reports through the RequestCallback.
 * Because the task is a single AsyncTask instance, each request object can be executed only once;
 * a second execute throws IllegalStateException.
 */
package jp.co.fenrenix.library.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * リクエストの基底クラスです.
 * 
 */
abstract class BaseRequest {
    Activity activity;
    String uri;
    String jsonString = null;
    String contentType = "application/x-www-form-urlencoded; charset=utf_8";
    String charset = "UTF-8";
    /**
     * Extra headers are added after Content-Type with addHeader, so an entry named Content-Type
     * here is sent as a second header rather than replacing the first.
     */
    Map<String, String> headers = null;
    /**
     * Starts as an empty list, which sends no form body; setParams(null) has the same effect.
     */
    List<NameValuePair> formParams = new ArrayList<NameValuePair>();
    RequestCallback listener;
    /**
     * Used only when an activity is passed; without one no progress dialog is shown, and null
     * shows the dialog with no message.
     */
    String progressMessage = null;
    /** レスポンス生成のための成功コード */
    List<Integer> successCodes = null;
    /** 接続タイムアウト時間(ミリ秒) */
    int connectTimeout = 0;
    /** 読み込みタイムアウト時間(ミリ秒) */
    int readTimeout = 0;

    /**
     * Created once per request object, and an AsyncTask can run only once, so sending again needs
     * a new request.
     */
    protected AsyncTask task = new RequestTask(this);

    protected BaseRequest(String uri, RequestCallback listener) {
        LogUtil.logLocation();
        this.uri = uri;
        this.listener = listener;
        LogUtil.logWarn("uri=" + uri);
    }

    protected void setJsonString(String jsonString) {
        LogUtil.logDebug("set jsonString=" + jsonString);
        this.jsonString = jsonString;
    }

    /**
     * リクエスト先URI、アクセスメソッドのHttpUriRequestインスタンスを生成します。
     * 
     * @return HttpUriRequest
     */
    abstract HttpUriRequest createRequest();

    /**
     * リクエスト送信(非同期)
     */
    public void startAsync() {
        LogUtil.logLocation();
        executeAsync((Activity) null);
    }

    /**
     * リクエスト送信(非同期)
     * 
     * @param activity Activity 省略可能
     */
    @SuppressLint({
            "InlinedApi", "NewApi"
    })
    public void executeAsync(Activity activity) {
        LogUtil.logLocation();
        this.activity = activity;
        // From API 11 plain execute queues tasks on one serial thread, so the thread pool executor
        // is named to let several requests run at the same time.
        if (Build.VERSION.SDK_INT < 11) {
            this.task.execute(new Void[0]);
        } else {
            this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * リクエスト送信(同期)
     * 
     * @param wait long 応答待ちタイムアウト時間
     * @param unit TimeUnit 単位
     * @return レスポンス 処理失敗の場合はnull
     */
    public Response executeSync(long wait, TimeUnit unit) {
        LogUtil.logLocation();
        return this.executeSync(null, wait, unit);
    }

    /**
     * リクエスト送信(同期)
     * 
     * @param activity Activity 省略可能
     * @param wait long 応答待ちタイムアウト時間
     * @param unit TimeUnit 単位
     * @return レスポンス 処理失敗の場合はnull
     */
    public Response executeSync(Activity activity, long wait, TimeUnit unit) {
        LogUtil.logLocation();

        // Stays null when waiting fails; the task is not cancelled on timeout or interruption, so
        // it may still complete later and call the listener.
        Response result = null;
        try {
            this.activity = activity;

            if (Build.VERSION.SDK_INT < 11) {

                // get blocks the calling thread until the background result is ready or the wait
                // runs out; the listener is still notified through onPostExecute, as in the async
                // path.
                result = (Response) this.task.execute(new Void[0]).get(wait, unit);
            } else {
                result = (Response) this.task.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get(wait, unit);
            }

        } catch (InterruptedException e) {
            if (this.listener != null) {
                this.listener.onError(e);
            }
        } catch (ExecutionException e) {
            if (this.listener != null) {
                this.listener.onError(e);
            }
        } catch (TimeoutException e) {
            if (this.listener != null) {
                this.listener.onError(e);
            }
        }
        return result;
    }

    /**
     * コンテントタイプを指定します。 省略時はapplication/x-www-form-urlencoded; charset=utf_8です。
     * 
     * @param contentType コンテントタイプ
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * リクエストの進捗中ダイアログメッセージを設定します。
     * 
     * @param message String
     */
    public void setProgressMessage(String message) {
        this.progressMessage = message;
    }

    /**
     * フォームパラメータを設定します。 null は送信なしです。
     * 
     * @param params List
     */
    public void setParams(List<NameValuePair> params) {
        this.formParams = params;
    }

    /**
     * 追加のリクエストヘッダを設定します。
     * 
     * @param headers Map
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * 成功を意味するHTTPステータスコードを追加します。
     * 
     * @param code HTTPステータスコード
     */
    public void addSuccessCode(int code) {
        LogUtil.logLocation();
        // Once any code is added, RequestTask no longer supplies the default of 200, so a caller
        // accepting 201 must also add 200 if it still wants 200 to count as success.
        if (this.successCodes == null) {
            this.successCodes = new ArrayList<Integer>();
        }
        this.successCodes.add(code);
    }
}
