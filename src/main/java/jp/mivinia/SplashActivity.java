/*
 * Splash screen that, on each resume, records the view code, creates a fresh Handler and starts
 * loading the URL list with a SplashLoginCallback given this activity. The finish step is a
 * SplashRunnable created once per activity; onPause clears resumed and removes that runnable from
 * the handler.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;

/**
 * 起動画面を表示するクラス<br>
 *
 */
public class SplashActivity extends Activity {

    Handler handler;
    Runnable finishRunnable = new SplashRunnable(this);
    /**
     * True from onResume until onPause or until the finish runs, so only one finish runs per
     * resume.
     */
    boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        Intent intent = getIntent();
        if (null != intent) {
            intent.getBooleanExtra("start_from_notification", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Android calls onResume before onPause, so handler is set here; removing the runnable
        // keeps a queued finish from running while the activity is paused.
        handler.removeCallbacks(finishRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserIdStore.setViewCode("A00");
        resumed = true;

        handler = new Handler();

        CommonUtils.loadUrlList(null, new SplashLoginCallback(this));
    }
}
