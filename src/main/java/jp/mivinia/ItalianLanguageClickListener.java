/*
 * Click handler that switches the app to Italian by passing "it" to the language-choice activity's
 * selectLanguage.
 */
package jp.mivinia;

import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;

final class ItalianLanguageClickListener implements View.OnClickListener {
	final LanguageChoiceActivity activity;

	ItalianLanguageClickListener(LanguageChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		LogUtil.logTrace();
		activity.selectLanguage("it");
	}
}
