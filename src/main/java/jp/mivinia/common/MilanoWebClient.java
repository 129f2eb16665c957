/*
 * Drives the WebView of a MilanoWebViewFragment. Load and SSL errors set the fragment's isError
 * flag and show its alert dialog. Each finished page reports the flag to the fragment's
 * PageErrorListener, if one is set. Links outside the API host are opened by other apps.
 */
package jp.mivinia.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.fenrenix.library.network.LogUtil;

final class MilanoWebClient extends WebViewClient
{
  final MilanoWebViewFragment fragment;

  MilanoWebClient(MilanoWebViewFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onPageFinished(WebView view, String url)
  {
    LogUtil.logDebug("url=" + url);

    // After an error, the failed page is replaced by about:blank with history cleared. The
    // about:blank check stops this from repeating when the blank page itself finishes.
    if ((this.fragment.isError) && (url != null) && (!"about:blank".equals(url)))
    {
      view.clearHistory();
      view.loadUrl("about:blank");
    }

    if (this.fragment.listener != null)
      this.fragment.listener.onErrorChanged(this.fragment.isError);
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    LogUtil.logDebug("url=" + url);
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    LogUtil.logTrace();
    this.fragment.isError = true;
    super.onReceivedError(view, errorCode, description, failingUrl);
    this.fragment.showWebviewAlertDialog();
  }

  @Override
  public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
  {
    LogUtil.logTrace();
    this.fragment.isError = true;
    // The default WebViewClient handling cancels the load on an SSL error.
    super.onReceivedSslError(view, handler, error);
    this.fragment.showWebviewAlertDialog();
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    LogUtil.logDebug("url=" + url);

    // A null URL is consumed without loading anything.
    if (url == null) {
      return true;
    }
    // Each new navigation clears the error flag before the next page loads.
    this.fragment.isError = false;

    // Only URLs under the API host load inside the WebView. Any other URL goes to another app
    // through a VIEW intent and is consumed even when no app can open it.
    if (url.startsWith("http://api.example/")) {
      return false;
    }
    Uri uri = Uri.parse(url);
     LogUtil.logInfo("after parse uri=" + uri.toString());
     Intent intent = new Intent("android.intent.action.VIEW", uri);

     try {
       this.fragment.startActivity(intent);
     } catch (ActivityNotFoundException e) {
       LogUtil.logInfo("no activity for uri=" + uri.toString());
     }

    return true;
  }
}
