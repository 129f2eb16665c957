/*
 * Click handler that switches the app to Japanese by passing "ja" to the language-choice
 * activity's selectLanguage.
 */
package jp.mivinia;

import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;

final class JapaneseLanguageClickListener implements View.OnClickListener {
	final LanguageChoiceActivity activity;

	JapaneseLanguageClickListener(LanguageChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		LogUtil.logTrace();
		activity.selectLanguage("ja");
	}
}
