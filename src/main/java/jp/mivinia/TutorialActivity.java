/*
 * Shows the tutorial pages in a ViewPager with a ViewIndicator, under a centered custom action-bar
 * title. When finishTutorial runs, it stores is_finished_tutorial as true and opens the top
 * screen. The pager adapter receives a TutorialActivityCallback bound to this activity. Back
 * presses are only logged, so the back key does not close this screen.
 */
package jp.mivinia;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.view.ViewIndicator;

public class TutorialActivity extends Activity {

    private TutorialPagerAdapter pagerAdapter;
    /**
     * Guards finishTutorial so that repeated calls store the flag, start TopActivity and finish
     * this activity only once.
     */
    boolean finishing = false;

    /**
     * チュートリアルを完了済みにしてTOP画面へ遷移します（一度だけ実行）。
     */
    void finishTutorial() {
        if (!finishing) {
            finishing = true;
            Context appContext = getApplicationContext();
            LogUtil.logLocation();
            // The flag is stored before TopActivity starts. SplashRunnable reads this same key to
            // skip the tutorial on later launches.
            CommonUtils.putBoolean(appContext, "is_finished_tutorial", true);
            startActivity(new Intent(this, TopActivity.class));
            finish();
        }
    }
    
    @Override
    public void onBackPressed() {
        LogUtil.logLocation();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionbar = getActionBar();
        LayoutInflater inflator = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflator.inflate(R.layout.actionbar_custom, null);
        TextView textView = (TextView) view.findViewById(R.id.textTitle);
        textView.setText(getString(R.string.Tutorial));

        //Set the gravity for the custom action bar layout
        ActionBar.LayoutParams sizeLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        sizeLayout.gravity = Gravity.CENTER;
        view.setLayoutParams(sizeLayout);

        // The default title, home icon and up arrow are turned off, so only the custom centered
        // view appears in the action bar.
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setLogo(R.drawable.actionbar_logo);
        actionbar.setCustomView(view);
        
        setContentView(R.layout.tutorial);
        
        UserIdStore.setViewCode("A11");

        pagerAdapter = new TutorialPagerAdapter(this, TutorialPages.pages, new TutorialActivityCallback(this));

        // Set up the ViewPager with the adapter.
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        ViewIndicator indicator = (ViewIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // The indicator starts on the first page, which matches the pager's starting position.
        indicator.setPosition(0);
    }
}
