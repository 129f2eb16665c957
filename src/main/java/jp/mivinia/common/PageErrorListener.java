/*
 * Receives the web view's error flag each time a page finishes loading.
 */
package jp.mivinia.common;

public abstract interface PageErrorListener
{
  public abstract void onErrorChanged(boolean hasError);
}
