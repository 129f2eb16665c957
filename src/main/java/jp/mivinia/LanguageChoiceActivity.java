/*
 * Lets the user pick the app language on a three-button screen, each button's listener being given
 * this activity. selectLanguage stores and applies the chosen code, opens UserPolicyActivity and
 * finishes, so it acts at most once per activity instance.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.UserIdStore;

public class LanguageChoiceActivity extends Activity {
	/**
	 * Set on the first selectLanguage call and never cleared, so a second tap that lands before
	 * finish takes effect is ignored instead of starting a second policy screen.
	 */
	boolean selectionDone = false;

	/**
	 * 選択された言語を保存・適用し、利用規約画面へ遷移します。
	 * 二度目以降の呼び出しは無視します。
	 *
	 * @param languageCode
	 *            言語コード
	 */
	void selectLanguage(String languageCode) {
		LogUtil.logLocation();
		if (!selectionDone) {
			selectionDone = true;
			Context context = getApplicationContext();
			ApplicationSettings.setLanguageCode(context, languageCode);
			ApplicationSettings.applyLanguage(context, languageCode);
			startActivity(new Intent(this, UserPolicyActivity.class));
			// Finishing removes this screen from the back stack, so Back from the policy screen
			// does not return to the language choice.
			finish();
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_select);

        Button english = (Button) findViewById(R.id.buttonEnglish);
        english.setOnClickListener(new EnglishLanguageClickListener(this));
        Button italiano = (Button) findViewById(R.id.buttonItaliano);
        italiano.setOnClickListener(new ItalianLanguageClickListener(this));
        Button japanese = (Button) findViewById(R.id.buttonJapanese);
        japanese.setOnClickListener(new JapaneseLanguageClickListener(this));
    }

    @Override
    protected void onResume() {
        LogUtil.logLocation();
        super.onResume();
        UserIdStore.setViewCode("A09");
    }
}
