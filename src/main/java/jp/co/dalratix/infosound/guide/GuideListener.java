/*
 * Callbacks through which GuidePlayer and its helpers report completion with the played tag, a
 * start, or error type 0, 1 or 2.
 */
package jp.co.dalratix.infosound.guide;

/**
 * ガイドボイスの再生開始・完了・エラーを通知するリスナです。
 *
 */
interface GuideListener {
	/**
	 * ガイドボイス再生が完了したことを示します。
	 */
  public abstract void onCompleted(String id);
  public abstract void onStarted();
  public abstract void onError(int type);
}
