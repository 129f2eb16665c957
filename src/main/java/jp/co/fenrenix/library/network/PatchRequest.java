/*
 * Builds PATCH requests by keeping PostRequest's body handling and swapping in PatchHttpPost,
 * whose method name is PATCH.
 */
package jp.co.fenrenix.library.network;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * PATCHリクエストです。
 */
public final class PatchRequest extends PostRequest {

  /**
   * コンストラクタ.
   * 
   * @param uri リクエスト先URI
   * @param listener イベントリスナー
   */
  public PatchRequest(String uri, RequestCallback listener) {
    super(uri, listener);
    LogUtil.logLocation();
  }

  @Override
  final HttpUriRequest createRequest() {
    LogUtil.logLocation();
    return new PatchHttpPost(this, this.uri);
  }
}
