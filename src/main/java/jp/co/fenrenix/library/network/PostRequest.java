/*
 * Builds POST requests; RequestTask attaches the form parameters or the JSON string as the body
 * because the request is an HttpPost.
 */
package jp.co.fenrenix.library.network;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * リクエストクラスです.
 * 
 *
 */
public class PostRequest extends BaseRequest {
    /**
     * @param uri リクエスト先URI
     * @param listener リクエスト結果リスナー
     */
    public PostRequest(String uri, RequestCallback listener) {
        super(uri, listener);
        LogUtil.logLocation();
    }

    @Override
    HttpUriRequest createRequest() {
        LogUtil.logLocation();
        return new HttpPost(this.uri);
    }

    /**
     * Makes setJsonString public and final; PatchRequest inherits it unchanged.
     */
    @Override
    public final void setJsonString(String json) {
        LogUtil.logLocation();
        super.setJsonString(json);
    }
}
