/*
 * Refreshes the files a device needs from the load-balancing server and classifies the device
 * model. Each download is a conditional GET through downloadFile. The caller's StringBuilder
 * carries the If-Modified-Since value in; it is emptied once sent and refilled with the response
 * Date on a 200, so the same builder also carries the new timestamp out. Content lands in a
 * ".temp" file and replaces the stored copy only when a separately downloaded md5 matches; temp
 * and md5 files are deleted afterwards in every case. The public fields providerCode, baseUrl,
 * updateTask, runImmediately and statusListener are read by UpdateResponseHandler, which drives
 * the server-list refresh.
 */
package com.dalratix.android.infosound.service.serverlist;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import com.dalratix.android.infosound.service.http.RequestErrorCode;
import com.dalratix.android.infosound.service.http.RequestListener;
import com.dalratix.android.infosound.service.http.RequestTask;
import com.dalratix.android.infosound.service.session.Session;
import com.dalratix.android.infosound.service.util.ErrorType;
import com.dalratix.android.infosound.service.util.FileUtils;
import com.dalratix.android.infosound.service.util.SoundPreferences;

public final class ServerListUpdater {

    /**
     * Always the application context (see the constructor), so keeping it in a long-lived object
     * does not hold an Activity.
     */
    public Context context;
    public String providerCode;
    public String baseUrl;
    private final int timeoutSeconds = 5;
    /**
     * Written by UpdateResponseHandler: set true when a response arrives and cleared only just
     * before the md5 follow-up request is issued.
     */
    public boolean updating = false;
    public RequestTask updateTask;
    public HostSelector md5Checker;
    public ServerCallback statusListener;

    /**
     * When true, UpdateResponseHandler runs the md5 follow-up request on the current thread
     * instead of starting a new Thread.
     */
    public boolean runImmediately = false;
    /**
     * Handed to each RequestTask for the server list, so both the list and its md5 response come
     * back through UpdateResponseHandler bound to this updater.
     */
    public final RequestListener responseHandler = new UpdateResponseHandler(
            this);

    public ServerListUpdater(Context context) {
        this.context = context.getApplicationContext();
        this.md5Checker = new HostSelector(this.context);
    }

    public static int checkClientModel(final Context context) {
        // Classifies Build.MODEL against the client config stored on the device; the return values
        // are those of verifyClient.
        return verifyClient(context, ClientConfigLoader.loadClientConfig(context));
    }

    /***********************
     * 文字列からのチェック系確認処理
     * 
     * @param context
     * @param userName
     *            : ユーザ名
     * @return 0: サポートするモデル, 1: サポートしないモデル, 2: 未サポートモデル
     */
    public static int verifyClientByName(final Context context,
            final String userName) {
        // Same classification as checkClientModel, but the config is parsed from the given string
        // instead of the stored file; false is passed straight through to parseClientConfig.
        return verifyClient(context,
                ClientConfigLoader.parseClientConfig(userName,false));
    }

    /***********************
     * クライアントチェック系確認処理
     * 
     * @param context
     * @param clientConf
     *            : クライアント設定
     * @return 0: サポートするモデル, 1: サポートしないモデル, 2: 未サポートモデル
     */
    private static int verifyClient(final Context context,
            final ClientConfig clientConf) {
        // 1. シリアル番号の保存と2ndマイク使用モデルの判定
        if (clientConf.serialNumber != -1L) {
            // -1 marks an absent serial number, in which case the previously saved value is left
            // as it is.
            SoundPreferences.setVerifiedClientSerialNumber(context,
                    clientConf.serialNumber);
        }
        // The second-mic flag becomes true only when Build.MODEL exactly equals an entry, with
        // case-sensitive String.equals; it is saved before classification so it is stored
        // whichever result is returned.
        boolean isUseSecondMic = false;
        for (String client : clientConf.use2ndMicClients) {
            if (android.os.Build.MODEL.equals(client)) {
                isUseSecondMic = true;
                break;
            }
        }
        SoundPreferences.setUse2ndMic(context, isUseSecondMic);

        final String msg = "verifyClient: model name = " + android.os.Build.MODEL;
        // The supported list is searched first, so a model listed as both supported and
        // unsupported is classified as 0.
        for (String client : clientConf.supportedClients) {
            // 2. サポートするモデルが含まれていれば"サポートするモデル"パターンを返す
            if (android.os.Build.MODEL.equals(client)) {
                return 0;
            }
        }

        // 3. サポートしないモデルが含まれていれば"サポートしないモデル"パターンを返す
        for (String client : clientConf.unsupportedClients) {
            if (android.os.Build.MODEL.equals(client)) {
                return 1;
            }
        }

        // 4. いずれでも無い場合、"未サポートモデル"パターンを返す
        SoundPreferences.setUse2ndMic(context, true);
        // A model found in neither list gets use2ndMic forced to true, overriding the value saved
        // above.
        return 2;
    }

    /**
     * Returns 2 at once for a null serverData, with no network access. Otherwise it always ends
     * with checkClientModel, so a failed or skipped download still classifies against whatever
     * client-list2.json is already stored. A timeout of 0 or less becomes 5000 ms; 3 becomes 3000.
     */
    public synchronized int updateServerList(final int timeoutSeconds,
            final ServerConfig serverData, final String userAgent) {
        // "client-list2.json", "client-list2.json.md5" の処理
        // 1.保存されているlastModifiedを取得.
        // 2.取得したlastModifiedを付与して、
        // "client-list2.json", "client-list2.json.md5" をダウンロード.
        // 3.取得したmd5がclient-list2.jsonと合致すれば
        // lastModifiedの値を最新ファイルのものに更新.
        // 4.client-list2.jsonの再読み込み
        if (serverData == null) {
            return 2;
        }

        final int timeout;
        if (timeoutSeconds <= 0) {
            // タイムアウト値が0以下の場合
            // デフォルト値をセット
            timeout = 5000;
        } else {
            timeout = timeoutSeconds * 1000;
        }
        // ロードバランシングサーバーのURL生成
        final String url = serverData.buildUrl(false, false)
                + "/load-balancing/";

        // 保存済みのclient-list2.jsonがあれば、その更新日時を付与してダウンロード
        StringBuilder lastModified = new StringBuilder();
        // With no local file, lastModified stays empty, downloadFile sends no If-Modified-Since
        // and the server must return the full list.
        if (FileUtils.fileExists(context, "client-list2.json")) {
            lastModified
                    .append(SoundPreferences.getVerifyClientJsonTimestamp(context));
        }

        // The URL is plain http with the http endpoint port, or 80, with no path, then
        // "/load-balancing/". After this call lastModified holds the response Date on a 200 and is
        // empty on a 304, because downloadFile clears it once the header is sent.
        int statusCode = downloadFile(url + "client-list2.json",
                "client-list2.json.temp", timeout, userAgent, lastModified);

        // client-list2.jsonのダウンロードに成功している場合は
        // md5ファイルの内容を検査
        if (statusCode == HttpStatus.SC_OK) {
            // null means no conditional header and no Date capture for the md5 file.
            statusCode = downloadFile(url + "client-list2.json.md5",
                    "client-list2.json.md5", timeout, userAgent, null);

            if (statusCode == HttpStatus.SC_OK) {
                String md5 = FileUtils.readFileAsString(context,
                        "client-list2.json.md5");
                final byte[] fileData = FileUtils.readFileBytes(context,
                        "client-list2.json.temp");
                // md5 files may hold "hash filename"; only the text before the first space is
                // compared, e.g. "abc123 client-list2.json" gives "abc123".
                if (md5.indexOf(" ") >= 0) {
                    md5 = md5.split(" ")[0];
                }

                // On a mismatch nothing is migrated, so the old list and its old timestamp stay in
                // place and the temp file is removed below.
                if (md5Checker.verifyMd5(md5, fileData)) {
                    // md5チェックに成功した場合はlastModifiedを保存してファイルを差し替え
                    SoundPreferences.setVerifyClientJsonTimestamp(context,
                            lastModified.toString());
                    FileUtils.migrateFile(context, "client-list2.json.temp",
                            "client-list2.json");
                }
            }
        }

        //クライアントリスト取得処理成功時、最終更新時間を保持
        if (statusCode == HttpStatus.SC_OK||statusCode == HttpStatus.SC_NOT_MODIFIED) {

            // statusCode here is the md5 download's status when the list came back 200, so a
            // failed md5 download records no success time. A 304 on the list, or 200 on both even
            // with a hash mismatch, does record it.
            SoundPreferences.setClientListLastUpdateSuccessTime(context,
                    System.currentTimeMillis());
        }
        // Cleanup runs on every path, leaving only client-list2.json on disk.
        FileUtils.deleteFile(context, "client-list2.json.temp");
        FileUtils.deleteFile(context, "client-list2.json.md5");
        // チェック系確認処理
        return checkClientModel(context);
    }

    /**
     * Fills a new Session's data with the error type, the server and connection codes and the HTTP
     * status, then calls statusListener; statusListener must be set before any failure path runs
     * or this throws NullPointerException.
     */
    public final void notifyFailure(final ErrorType eType, UpdateError errorCode,
            final RequestErrorCode connectErrorCode, final int httpStatusCode) {

        final String msg = " resultFailerModel : ERROR_TYPE: " + eType
                + " ErrorCode Server: " + errorCode + " ErrorCode Conect: "
                + connectErrorCode + " STATUS_CODE: " + httpStatusCode;

        // 更新失敗通知
        final Session mSession = new Session();
        mSession.data.errorType = eType;
        mSession.data.detail = null;
        mSession.data.errorCode = connectErrorCode;
        mSession.data.serverErrorCode = errorCode;
        mSession.data.status = httpStatusCode;
        statusListener.onSuccess();
    }

    /**
     * dtFromServerStr is both input and output: it gives the If-Modified-Since value and is
     * replaced with the server Date only when a 200 brings new content. Returns the stored .enc
     * bytes on 200 or 304, or null on any other status, including 0 for a network error.
     */
    public synchronized byte[] fetchServerToken(final String providerCode,
            final ServerConfig serverData, final String userAgent,
            final StringBuilder dtFromServerStr, final int timeoutSeconds) {
        // "<providerCode>.enc", "<providerCode>.enc.md5"の処理
        // 1.更新日時を付与して.encをダウンロード
        // 2.200なら.enc.md5をダウンロードし、md5が合致すれば.encとして保存
        // 3.一時ファイルを削除し、200または304なら.encを読み込んで返す

        final String methodName = "getServerToken: ";
        final String msg = methodName + "providerCode=" + providerCode
                + ", serverData=" + serverData + ", userAgent=" + userAgent
                + ", modified=" + dtFromServerStr;

        // ロードバランシングサーバーのトークン用サービスURL作成
        final String url = serverData.buildUrl(false, false)
                + "/load-balancing/token/";

        // "If-Modified-SinceヘッダーにlastModifiedを付与

        final StringBuilder dtFromServerStrTmp = new StringBuilder(dtFromServerStr);
        // A copy is sent so the caller's timestamp survives a 304 or a failure, since downloadFile
        // empties the builder it receives.
        final File encFile = context.getFileStreamPath(providerCode + ".enc");
        // encファイルが存在しない場合は更新日時を送らない
        if (!encFile.exists()) {
            // Without a local .enc the request must be unconditional; a 304 would otherwise leave
            // nothing to return.
            dtFromServerStrTmp.delete(0, dtFromServerStrTmp.length());
        }

        final int timeout;
        if (timeoutSeconds < 0) {
            // タイムアウト値が0未満の場合
            // デフォルト値をセット
            timeout = 5 * 1000;
        } else {
            // Unlike updateServerList, 0 is kept here, and Apache HttpClient treats a 0 timeout as
            // no timeout.
            timeout = timeoutSeconds * 1000;
        }

        // .encをダウンロード
        final int encFileLoadStatus = downloadFile(url + providerCode + ".enc",
                providerCode + ".enc.temp", timeout, userAgent, dtFromServerStrTmp);
        // サーバーから取得した日時を呼び出し元に返す
        if (!TextUtils.isEmpty(dtFromServerStrTmp)) {
            // The temporary builder is non-empty only when a 200 was received and downloadFile
            // appended the Date header.
            dtFromServerStr.delete(0, dtFromServerStr.length());
            dtFromServerStr.append(dtFromServerStrTmp);
        }

        if (encFileLoadStatus == HttpStatus.SC_OK) {
            // .encファイルダウンロード成功(200の場合)後の処理

            int encMd5FileLoadStatus = downloadFile(url + providerCode + ".enc.md5",
            providerCode + ".enc.md5", 5000, userAgent, null);

            // The md5 request uses a fixed 5000 ms timeout regardless of timeoutSeconds.
            if (encMd5FileLoadStatus == HttpStatus.SC_OK) {
                // ファイルデータ取得・MD5チェック
                final String md5FileStr = FileUtils.readFileAsString(context,
                        providerCode + ".enc.md5");
                final String md5 = md5FileStr.indexOf(" ") >= 0 ? md5FileStr
                        .split(" ")[0] : md5FileStr;
                // On a mismatch the previous .enc remains, and because the status is still 200 it
                // is what gets returned below.
                if (md5Checker.verifyMd5(md5, FileUtils.readFileBytes(context,
                        providerCode + ".enc.temp"))) {
                    // 成功の場合は保存

                    FileUtils.migrateFile(context, providerCode
                                    + ".enc.temp", providerCode
                                    + ".enc");
                }
            }
        }
        // ダウンロードファイル・md5ファイルを消す
        FileUtils.deleteFile(context, providerCode + ".enc.temp");
        // Removed on every path, whether or not the md5 matched.
        FileUtils.deleteFile(context, providerCode + ".enc.md5");

        // 正常の返信値ではない場合は更新失敗と判定
        // 未更新(304)に関しては .enc にデータがあるはずなので返す
        if (encFileLoadStatus != HttpStatus.SC_OK
                && encFileLoadStatus != HttpStatus.SC_NOT_MODIFIED) {
            // Covers 0 from downloadFile as well as any HTTP error status.
            return null;
        }

        // On a 304 this returns the .enc stored by an earlier successful call.
        final byte[] encData = FileUtils.readFileBytes(context, providerCode + ".enc");
        return encData;
    }

    /**
     * Returns the HTTP status, or 0 when no response arrives, an exception occurs before a status
     * is read, or a 200 body cannot be saved. Each call builds its own DefaultHttpClient and shuts
     * its connection manager down in finally, so no connection is reused between calls.
     */
    private int downloadFile(final String url, final String outFileName,
            final int timeout, final String userAgent, final StringBuilder modified) {

        // Stays 0 when execute fails or returns nothing, which callers treat as a failure.
        int statusCode = 0;

        HttpParams params;
        final HttpClient client = new DefaultHttpClient();
        final HttpGet method = new HttpGet(url);

        try {
            // HTTPリクエストのヘッダを設定する
            method.setHeader("Accept-Encoding", "gzip, deflate");
            params = client.getParams();

            // TextUtils.isEmpty also accepts a null builder, so md5 downloads send no conditional
            // header. The header goes in as a default header through the client params, which
            // DefaultHttpClient adds to the request.
            if (!TextUtils.isEmpty(modified)) {//更新日時の指定あり
                final ArrayList headerList = new ArrayList();
                final Header localdate = new BasicHeader("If-Modified-Since",
                        modified.toString());
                headerList.add(localdate);
                params.setParameter("http.default-headers", headerList);
                // Emptied here so the builder is non-empty on return only when a 200 refills it
                // with a fresh Date.
                modified.delete(0, modified.length());
            }
            // 接続のタイムアウトを設定する。
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            // データ取得のタイムアウトを設定する。
            HttpConnectionParams.setSoTimeout(params, timeout);
            
            HttpProtocolParams.setUserAgent(params, userAgent);
            final HttpResponse response = client.execute(method);

            // レスポンスが有った場合はレスポンス処理をする。
            // レスポンスが存在しない場合は0を返す。

            if (null == response) {
                return statusCode;
            }
            // ステータスコードを取得
            statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 writes a file; a 304 or an error status leaves outFileName untouched.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                final File file = context.getFileStreamPath(outFileName);
                final boolean saved = saveResponse(file, response);
                if (!saved) {
                    // saveResponse reports false for a zero-length body, so such a 200 is returned
                    // as 0.
                    statusCode = 0;
                }
                // Date capture happens only for callers that passed a builder; the md5 downloads
                // pass null.
                if (modified != null) {
                    modified.append(getServerDate(response));
                }

            }

        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } finally {
            // リクエストをキャンセルする
            if (!method.isAborted()) {
                // Aborting releases the request's connection before the manager is shut down.
                method.abort();
            }

            // コネクション開放

            if (client.getConnectionManager() != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return statusCode;
    }

    /**
     * Returns the first Date header's value, or null when the response has none.
     */
    static String getServerDate(final HttpResponse response) {
        String localdate = null;
        final Header[] headDate = response.getHeaders("Date");
        if ((headDate != null) && (headDate.length > 0)) {
            final String msg = "Get Date:" + headDate[0].getValue();
            localdate = headDate[0].getValue();
        }

        return localdate;
    }

    /**
     * The FileOutputStream creates or truncates the file before any data is read, so an
     * interrupted download leaves a partial file under this name; callers therefore write to
     * temporary names first.
     */
    static boolean saveResponse(final File file, final HttpResponse response)
            throws IOException {
        boolean result = false;
        final FileOutputStream out = new FileOutputStream(file);
        try {
            final byte[] buffer = new byte[8192];
            InputStream in;
            // The requests advertise gzip in Accept-Encoding, so a gzip-encoded body is unwrapped
            // before it is written.
            if (RequestTask.isGzipEncoded(response)) {
                in = new GZIPInputStream(response.getEntity().getContent());
            } else {
                in = response.getEntity().getContent();
            }

            // HttpEntity reports -1 for an unknown length, so chunked bodies are still copied;
            // only an explicit length of 0 yields false, with an empty file left behind.
            if (response.getEntity().getContentLength() != 0) {
                for (;;) {
                    final int len = in.read(buffer);
                    if (-1 == len) {
                        break;
                    }
                    out.write(buffer, 0, len);
                }
                if (!TextUtils.isEmpty(file.getAbsolutePath())) {
                    result = true;
                }
            }
        } finally {
            out.close();
        }
        return result;
    }
}
