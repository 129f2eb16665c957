package jp.co.fenrenix.library.network;

/**
 * onStart, onSuccess and onFailure arrive on the UI thread. onError can also come from the worker
 * thread or from the thread that called executeSync.
 */
public interface RequestCallback {

    /** リクエスト送信開始イベント */
    void onStart();

    /**
     * 処理に失敗した場合のイベント
     * 
     * @param e 原因例外
     */
    void onError(Exception e);

    /**
     * レスポンスのステータスコードが成功コードに含まれる場合
     * 
     * @param response Response イベントパラメータ
     */
    void onSuccess(Response response);

    /**
     * レスポンスのステータスコードが成功コードに含まれない場合
     * 
     * @param response Response イベントパラメータ
     */
    void onFailure(Response response);
}
