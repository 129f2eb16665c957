package jp.co.fenrenix.library.network;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * GETリクエストです。
 * 
 *
 */
public final class GetRequest extends BaseRequest {

    /**
     * コンストラクタ
     * 
     * @param uri リクエスト先URI
     * @param listener イベントリスナー
     */
    public GetRequest(String uri, RequestCallback listener) {
        super(uri, listener);
        LogUtil.logLocation();
    }

    @Override
    final HttpUriRequest createRequest() {
        LogUtil.logLocation();
        // This GET request sends no body; formParams and jsonString are not used for it.
        return new HttpGet(this.uri);
    }

    /**
     * Makes setJsonString public for GET requests too. A GET request sends no body, so the string
     * is kept but not sent.
     */
    @Override
    public final void setJsonString(String json) {
        LogUtil.logLocation();
        super.setJsonString(json);
    }
}
