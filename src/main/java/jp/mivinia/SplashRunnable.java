/*
 * Moves from the splash screen to the next one. If no user code is stored, it opens the
 * language-choice screen. Otherwise it opens the tutorial or the top screen, depending on the
 * stored is_finished_tutorial flag, and applies the saved language before either of those. Each
 * path past the resumed check starts one activity without animation and then finishes the splash
 * activity.
 */
package jp.mivinia;

import android.content.Context;
import android.content.Intent;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;

/**
 * スプラッシュアクティビティの終了処理を行うランナーです。
 *
 */
final class SplashRunnable implements Runnable {
    
    final SplashActivity activity;

    /**
     * コンストラクタ
     * 
     * @param activity スプラッシュアクティビティ
     */
    SplashRunnable(SplashActivity activity) {
        
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        
        LogUtil.logLocation();
        
        // The runnable runs only while the splash activity is resumed. Clearing the flag at once
        // means a second run, before resumed is set again, returns here, so the next screen is
        // started at most once.
        if (!activity.resumed) {
            return;
        }
        activity.resumed = false;
        
        Context appContext = activity.getApplicationContext();
        
        String userCode = CommonUtils.getUserCode(appContext);
        
        Intent intent;
        
        if (CommonUtils.isEmpty(userCode)){
            // 言語選択画面へ遷移します
            intent = new Intent(activity, LanguageChoiceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            
            activity.startActivity(intent);
        } else {
            // チュートリアル未完了の場合はチュートリアル画面。完了済みの場合はTOP画面を表示します
            LogUtil.logLocation();
            boolean isFinishedTutorial = CommonUtils.getBoolean(appContext, "is_finished_tutorial");
            
            if(!isFinishedTutorial){
                // The saved language is applied only on the tutorial and top paths; the
                // language-choice path skips this step.
                ApplicationSettings.applyLanguage(appContext, ApplicationSettings.getLanguageCode(appContext));
                intent = new Intent(activity, TutorialActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                
                activity.startActivity(intent);
            } else {
                ApplicationSettings.applyLanguage(appContext, ApplicationSettings.getLanguageCode(appContext));
                intent = new Intent(activity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                
                activity.startActivity(intent);
            }
        }
        
        activity.finish();
    }

}
