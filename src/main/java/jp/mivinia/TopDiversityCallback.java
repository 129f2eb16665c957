/*
 * Passes the lifecycle of a DiversityActivity back to TopActivity. The created, started, resumed,
 * paused and stopped callbacks store the activity in topActivity.diversityActivity, and destroyed
 * clears it. Created runs a pending sync if TopActivity has diversityPending set. Resumed syncs
 * audio playback, and paused pauses and then stops the guide, but both only when
 * ApplicationSettings.isNotFinishedDiversity returns false. Destroyed starts the guide again.
 */
package jp.mivinia;

import android.content.Context;

import com.velnelio.expo2015.DiversityActivity;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.guide.GuideController;

/**
 * ダイバーシティのライフサイクルコールバック定義です。
 *
 */
final class TopDiversityCallback extends DiversityLifecycleCallbacks {
    
    final TopActivity topActivity;
    
    /**
     * コンストラクタ
     * 
     * @param topActivity TOP画面。
     */
    TopDiversityCallback(TopActivity topActivity) {
        this.topActivity = topActivity;
    }

    @Override
    public final void onSaveState() {

        LogUtil.logLocation();
    }

    @Override
    public final void onDiversityCreated(DiversityActivity activity) {

        LogUtil.logLocation();
        topActivity.diversityActivity = activity;

        // Only when TopActivity has a pending request: the view code is recorded first, then
        // syncDiversity runs with diversityActivity already set above.
        if (topActivity.diversityPending) {
            UserIdStore.setViewCode("B01-Y");
            topActivity.syncDiversity();
        }
    }

    @Override
    public final void onDiversityStarted(DiversityActivity activity) {
        
        LogUtil.logLocation();
        topActivity.diversityActivity = activity;
    }

    @Override
    public final void onDiversityResumed(DiversityActivity activity) {
        
        LogUtil.logLocation();
        topActivity.diversityActivity = activity;

        if (!ApplicationSettings.isNotFinishedDiversity(activity
                .getApplicationContext())) {
            
            topActivity.syncAudioPlayback();
        }
    }

    @Override
    public final void onDiversityPaused(DiversityActivity activity) {
        
        LogUtil.logLocation();
        topActivity.diversityActivity = activity;

        Context applicationContext = activity.getApplicationContext();

        if (!ApplicationSettings.isNotFinishedDiversity(applicationContext)) {

            // The guide is paused and then stopped here; onDiversityDestroyed starts it again.
            GuideController.pauseGuide(applicationContext);
            GuideController.stopGuide(applicationContext);
        }
    }

    @Override
    public final void onDiversityStopped(DiversityActivity activity) {
        
        LogUtil.logLocation();
        topActivity.diversityActivity = activity;
    }

    @Override
    public final void onDiversityDestroyed(DiversityActivity activity) {
      
        LogUtil.logLocation();
        Context context = activity.getApplicationContext();
        GuideController.startGuide(context);

        // The field is cleared after the guide restarts, so TopActivity no longer holds the
        // destroyed activity.
        topActivity.diversityActivity = null;
    }
}
