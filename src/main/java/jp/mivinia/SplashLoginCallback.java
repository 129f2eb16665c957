/*
 * Receives the result of the splash screen's network request. Whether the request ends in error,
 * failure or success, the callback posts the activity's finishRunnable to its handler, so the app
 * always leaves the splash screen. Only onSuccess does more: it parses the response into a map of
 * links and stores that map in the application object before moving on.
 */
package jp.mivinia;

import java.util.HashMap;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.content2.SitePolicies;

/**
 * スプラッシュ画面の通信処理のコールバック処理を実装します。
 *
 */
final class SplashLoginCallback implements RequestCallback {
    
    final SplashActivity activity;
    
    /**
     * コンストラクタ
     * 
     * @param activity スプラッシュアクティビティ
     */
    SplashLoginCallback(SplashActivity activity) {
        
        this.activity = activity;
    }
    
    @Override
    public final void onStart() {
        
        LogUtil.logLocation();
    }

    @Override
    public final void onError(Exception err) {
    
        LogUtil.logLocation();
        
    	//エラー発生時も次画面に遷移させます。
        activity.handler.post(activity.finishRunnable);
    }

    @Override
    public final void onSuccess(Response res) {
    
        LogUtil.logLocation();
        
        // The links are parsed and stored before the post, so the map is already in place when
        // finishRunnable later runs on the handler.
        HashMap<String, String> links = SitePolicies.loadLinks(res);
        
        MilanoExpoJapanApplication application = (MilanoExpoJapanApplication) activity.getApplication();
        application.setCacheMap(links);

        activity.handler.post(activity.finishRunnable);
    }

    @Override
    public final void onFailure(Response res) {

        LogUtil.logLocation();
        
    	//エラー発生時も次画面に遷移させます。
        activity.handler.post(activity.finishRunnable);
    }
}
