/*
 * A TutorialNextListener for TutorialActivity. The completion button on the last tutorial page
 * calls finishTutorial on the activity through this class.
 */
package jp.mivinia;

/**
 * チュートリアル画面が表示されたアクティビティのオブジェクト
 */
final class TutorialActivityCallback implements TutorialNextListener {
    /**
     * チュートリアル画面が表示されたアクティビティのオブジェクト
     */
    final TutorialActivity activity;

    /*
     * TutorialActivityCallback実行
     *
     * @param pActivity チュートリアル画面のアクティビティ
     */
    TutorialActivityCallback(final TutorialActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public final void onNext() {
        activity.finishTutorial();
    }
}
