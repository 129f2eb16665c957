/*
 * Click handler that switches the app to English by passing "en" to the language-choice activity's
 * selectLanguage.
 */
package jp.mivinia;

import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;

final class EnglishLanguageClickListener implements View.OnClickListener {
	final LanguageChoiceActivity activity;

	EnglishLanguageClickListener(LanguageChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		LogUtil.logTrace();
		activity.selectLanguage("en");
	}
}
