/*
 * Shares page-failure state between a subclass and MilanoWebClient. isError and listener are
 * package-private so the client, in the same package, can read and set them through the fragment
 * it is given. The call order is fixed: the subclass sets webview, calls initWebView, then loads
 * its page. showWebviewAlertDialog is the shared error dialog for callers in this package.
 */
package jp.mivinia.common;

import android.app.Activity;
import android.webkit.WebView;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;

/**
 * Base of the fragments that show one page in a WebView. Subclasses look the web view up in their
 * layout, call initWebView and load the page; MilanoWebClient then keeps isError and tells the
 * listener, after each page, whether it failed.
 */
public class MilanoWebViewFragment extends BaseFragment {

    /** The web view of the page. Set by the subclass before initWebView. */
    public WebView webview;

    /** True once the current page failed to load or had an SSL error; a new navigation clears it. */
    boolean isError;

    /** Told after each page whether it failed. May be null. */
    PageErrorListener listener;

    public MilanoWebViewFragment() {
        super();
    }

    /**
     * Sets the listener told after each page whether it failed. It may be set before the
     * fragment is attached.
     * 
     * @param listener
     *            The listener, or null for none.
     */
    public void setWebViewClientListener(final PageErrorListener listener) {
        LogUtil.logTrace();
        this.listener = listener;
    }

    /**
     * Hands the web view to MilanoWebClient, which keeps links under the API host in the view and
     * opens every other link in the system browser.
     */
    protected void initWebView() {
        LogUtil.logTrace();
        // isError is cleared before the client is attached, so a failure left from an earlier page
        // does not carry over.
        isError = false;
        // webview must already be set, or this line throws a NullPointerException.
        webview.setWebViewClient(new MilanoWebClient(this));
    }

    /**
     * Tells the user that the page could not be loaded. Nothing is shown once detached.
     */
    void showWebviewAlertDialog() {
        LogUtil.logTrace();
        Activity activity = getActivity();
        if (activity != null) {
            CommonUtils.showAlertDialog(activity,
                    activity.getString(R.string.error_message_server_connection),
                    activity.getString(R.string.ok), null, false);
        }
    }
}
