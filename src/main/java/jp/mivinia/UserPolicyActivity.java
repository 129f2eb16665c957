/*
 * Shows the user policy in a UserPolicyFragment, which receives a UserPolicyCheckListener as its
 * WebView client listener. Below it are agree and disagree buttons that start hidden and change
 * only through setAgreeButtonVisible and setDisagreeButtonVisible. Agree is handled by
 * UserPolicySubmitClickListener and disagree by PolicyLinkClickListener. Both the back key and the
 * action-bar home button open the language-choice screen and finish this one; only the back path
 * is guarded against repeats.
 */
package jp.mivinia;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.UserIdStore;

public class UserPolicyActivity extends Activity {
    
    private Button agreeButton;
    private Button disagreeButton;
    
    /**
     * Set on the first back press, so later presses before the activity finishes do nothing.
     */
    boolean backPressed = false;

    /**
     * Set while the agree (registration) or disagree (browser) action runs, so a second tap on
     * either button is ignored.
     */
    boolean isExecuting = false;

    /**
     * Starts the language-choice screen without finishing this one; both callers call finish()
     * themselves right after.
     */
    private void goToLanguageChoice() {
    	LogUtil.logLocation();
        Intent intent = new Intent(this, LanguageChoiceActivity.class);
        startActivity(intent);
    }
    
    /**
     * 「同意する」ボタンの表示・非表示を切り替えます。
     * @param visible true：表示　false:非表示
     */
    final void setAgreeButtonVisible(boolean visible){
    	LogUtil.logLocation();
    	// The buttons are null until onCreate looks them up, so before that this call does
    	// nothing.
    	if(agreeButton != null){
    		// GONE is the default rather than INVISIBLE, so a hidden button takes up no layout
    		// space.
    		int i = View.GONE;
    		if(visible){
    			i = View.VISIBLE;
    		}
    		agreeButton.setVisibility(i);
    	}
    }

    /**
     * 「同意しない」ボタンの表示・非表示を切り替えます。
     * @param visible true：表示　false:非表示
     */
    final void setDisagreeButtonVisible(boolean visible){
    	LogUtil.logLocation();
    	if(disagreeButton != null){
    		int i = View.GONE;
    		if(visible){
    			i = View.VISIBLE;
    		}
    		disagreeButton.setVisibility(i);
    	}
    }

    @Override
    public void onBackPressed() {
        LogUtil.logLocation();
        if(!backPressed){
            //2回押されないための処理
            backPressed = true;
            goToLanguageChoice();
            finish();
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        ActionBar actionbar = getActionBar();
        LayoutInflater inflator = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflator.inflate(R.layout.actionbar_custom, null);
        TextView textView = (TextView) view.findViewById(R.id.textTitle);
        textView.setText(getString(R.string.UserPolicyTitle));

        //Set the gravity for the custom action bar layout
        ActionBar.LayoutParams sizeLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        sizeLayout.gravity = Gravity.CENTER;
        view.setLayoutParams(sizeLayout);

        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        // Unlike TutorialActivity, the home icon is shown and enabled, so tapping it reaches
        // onOptionsItemSelected with android.R.id.home.
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setLogo(R.drawable.actionbar_logo);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(view);
        
        setContentView(R.layout.activity_user_policy);
        
        UserPolicyFragment fragment = UserPolicyFragment.newInstance();
        fragment.setWebViewClientListener(new UserPolicyCheckListener(this));
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment goes into webview_layout, which exists only after the setContentView call
        // above.
        transaction.replace(R.id.webview_layout, fragment);
        transaction.commit();
        
        Context appContext = getApplicationContext();
        // 「同意しない」ボタンクリックリスナー
        disagreeButton = (Button) findViewById(R.id.buttonDisAgree);
        disagreeButton.setOnClickListener(new PolicyLinkClickListener(this, appContext));
        // 「同意する」ボタンクリックリスナー
        agreeButton = (Button) findViewById(R.id.buttonAgree);
        agreeButton.setOnClickListener( new UserPolicySubmitClickListener(this, this));
        
        //ボタンは初期状態で非表示
        setAgreeButtonVisible(false);
    	setDisagreeButtonVisible(false);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home leaves without the backPressed guard that onBackPressed uses.
            goToLanguageChoice();
            finish();
            break;
        default:
            break;
        }
        // The super call still runs after home is handled, and its return value is what the menu
        // system receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
	protected void onResume() {
        LogUtil.logLocation();
		super.onResume();
		
		// Set in onResume rather than onCreate, so the view code is set again each time this
		// screen comes back to the foreground.
		UserIdStore.setViewCode("A10");
	}
}
