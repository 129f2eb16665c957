/*
 * A single callback run when the tutorial's next or done action fires.
 */
package jp.mivinia;

/**
 * もっと案内画面の遷移処理を実装するインターフェース
 */
public interface TutorialNextListener {
    void onNext();
}
