/*
 * Receives the result of the request that the fragment's getContent sends and feeds it back into
 * the fragment. On success the response JSON is parsed into a ContentDetail, stored as the
 * fragment's current content and rendered with setView. On error or failure, the content held
 * before is rendered again, so the screen keeps the last item or hides its panels if there was
 * none. An alert dialog then follows: the connection message for an IOException, and the generic
 * server message otherwise.
 */
package jp.mivinia.content;

import java.io.IOException;

import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.mivinia.R;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.ContentDetail;

final class ContentLoadCallback implements RequestCallback {

    final ContentsFragment fragment;
    
    ContentLoadCallback(ContentsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onStart() {
        LogUtil.logTrace();
    }

    @Override
    public final void onError(Exception e) {
        LogUtil.logTrace();
        fragment.setView(fragment.content);
        String message;
        if (e instanceof IOException) {
            message = fragment.getString(R.string.error_message_server_connection);
        } else {
            message = fragment.getString(R.string.error_message_server_common);
        }
        CommonUtils.showAlertDialog(fragment.getActivity(), message, fragment.getString(R.string.ok), null, false);

    }

    @Override
    public final void onSuccess(Response response) {
        LogUtil.logTrace();
        fragment.content = ContentDetail.fromJson(response.getJson());
        fragment.setView(fragment.content);
    }

    @Override
    public final void onFailure(Response response) {
        LogUtil.logTrace();
        fragment.setView(fragment.content);
        CommonUtils.showAlertDialog(fragment.getActivity(), fragment.getString(R.string.error_message_server_common), fragment.getString(R.string.ok),
                null, false);
    }

}
