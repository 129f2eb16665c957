/*
 * Handles intents on the IntentService worker thread. Each intent first clears the
 * not-finished-diversity setting, schedules the retreat alarm with 3, and brings sound-guide
 * playback in line with the InfoSound setting. Then the action chooses the next step: queue the
 * delivered content IDs and start registration, or log an error code. The steps before the null
 * check run even when the intent is null.
 */
package jp.mivinia.diversity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.dalratix.infosound.guide.GuideManager;
import jp.mivinia.MilanoExpoJapanApplication;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.guide.SoundGuideManager;

public class DiversityResponseService extends IntentService
{
    public DiversityResponseService()
    {
        super("DiversityResponseService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        LogUtil.logLocation();

        Context context = getApplicationContext();

        ApplicationSettings.setNotFinishedDiversity(context, false);
        ((MilanoExpoJapanApplication)getApplication()).scheduleRetreatAlarm(context, 3);

        GuideManager manager = SoundGuideManager.getGuideManager(context);
        boolean isInfoSound = ApplicationSettings.isInfosoundSetting(context);

        // With the setting on, audio is checked only when none is playing; with it off, the player
        // and the audio are each stopped if they are running.
        if (isInfoSound)
        {
            if(false == manager.isAudioPlaying()){
                manager.checkAudio();
            }
        }
        else {
            if(manager.isPlayerPlaying()){
                manager.stopPlayer();
            }
            if(manager.isAudioPlaying()){
                manager.stop();
            }
        }

        // An IntentService can receive a null intent, so only the shared steps above run in that
        // case.
        if (null == intent)
        {
            return;
        }

        String action = intent.getAction();
        if ("jp.mivinia.ACTION_DID_FINISH_DIVERSITY".equals(action))
        {
            ArrayList<String> ids = intent.getStringArrayListExtra("diversityContents");
            LogUtil.logLocation();

            Context appContext = this.getApplicationContext();

            // Queue first so registerDiversity sends these IDs too; if a post is already in
            // flight, they stay stored for the next one. A null list still lets earlier queued IDs
            // be sent.
            DiversityManager.addUnsentContentIds(appContext , ids);
            DiversityManager.registerDiversity(appContext);
        }
        else if ("jp.mivinia.ACTION_DIVERSITY_ERROR".equals(action))
        {
            // -1 is logged when the intent carries no errorCode extra.
            int errorCode = intent.getIntExtra("errorCode", -1);

            LogUtil.logWarn("errorCode:" + errorCode);
        }
    }
}
