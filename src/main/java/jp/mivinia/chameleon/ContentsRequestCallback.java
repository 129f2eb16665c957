/*
 * Routes the outcome of the contents request for a scanned code. On success it stores the
 * clippings flag and swaps in the content detail screen; on error, on failure or on an unreadable
 * body it shows a dialog with itself as the click listener. Clicking that dialog comes back to
 * onClick, which restarts scanning, so every error dialog leads back to the live preview. The
 * fragment and its activity are read through the analyzer on each call, because the response can
 * arrive after the screen was left.
 */
package jp.mivinia.chameleon;

import android.app.Activity;
import android.content.DialogInterface;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content.ContentsFragment;
import jp.mivinia.content2.ContentDetail;

/**
 * Handles the contents request sent for a scanned chameleon code. A registered content (201)
 * unlocks the clippings and opens in the content detail screen; any other outcome shows an error,
 * and closing it resumes scanning.
 */
final class ContentsRequestCallback implements RequestCallback, DialogInterface.OnClickListener {

    final CameraAnalyzer analyzer;

    ContentsRequestCallback(final CameraAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    public final void onStart() {
        LogUtil.logTrace();
    }

    @Override
    public final void onError(final Exception e) {
        LogUtil.logTrace();

        Activity activity = analyzer.fragment.getActivity();
        if (activity != null) {
            CommonUtils.showError(activity, e, this);
        }
    }

    @Override
    public final void onSuccess(final Response response) {
        LogUtil.logTrace();

        Activity activity = analyzer.fragment.getActivity();
        // A response that arrives after the screen was left changes nothing.
        if (activity == null) {
            return;
        }

        // The code is registered on the server, so the clippings menus are enabled.
        CommonUtils.putBoolean(activity.getApplicationContext(), "is_get_cc_contents", true);

        // The flag is stored before parsing, so it stays set even when the body then gives no
        // content.
        ContentDetail content = ContentDetail.fromJson(response.getJson());
        if (content == null) {
            LogUtil.logWarn("contents json is null.");
            CommonUtils.showError(activity, null, this);
        } else {
            analyzer.fragment.replaceFragment(ContentsFragment.newInstance("A30-A31", content));
        }
    }

    @Override
    public final void onFailure(final Response response) {
        LogUtil.logTrace();

        CommonUtils.showApiError(analyzer.fragment.getActivity(), "mobile/users/%s/contents.json", response, this);
    }

    /**
     * Closing the error dialog starts the preview again, so another code can be read.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        LogUtil.logTrace();

        // Clearing analyzing first means the restarted preview does not find it still set from the
        // code just handled.
        analyzer.analyzing = false;
        analyzer.startPreview();
    }
}
