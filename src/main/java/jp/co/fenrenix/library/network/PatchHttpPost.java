/*
 * Sends a PATCH by reporting that method name while staying an HttpPost, so RequestTask still
 * attaches the form or JSON body.
 */
package jp.co.fenrenix.library.network;

import org.apache.http.client.methods.HttpPost;

/**
 * パッチコール用HttpPostです.
 * 
 */
final class PatchHttpPost extends HttpPost {
 final PatchRequest owner;

  PatchHttpPost(PatchRequest owner, String uri) {
    super(uri);
    this.owner = owner;
  }

  @Override
  public final String getMethod() {
    LogUtil.logLocation();
    return "PATCH";
  }
}
