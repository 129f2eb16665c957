package jp.mivinia.diversity;

/**
 * ダイバーシティ登録完了時の通知を受け取るリスナー
 */
public interface DiversityListener
{
    /**
     * サーバーへの登録処理が成功した時に呼ばれます
     */
    void onFinished();
}
