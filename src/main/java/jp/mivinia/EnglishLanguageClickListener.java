package jp.mivinia;

import android.view.View;

import jp.co.fenrenix.library.core.Logger;

final class EnglishLanguageClickListener implements View.OnClickListener {
	final LanguageChoiceActivity activity;

	EnglishLanguageClickListener(LanguageChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Logger.debug();
		// The language code "en" is passed. Unlike the settings screen, this has no isExecute
		// guard.
		activity.updateLanguage("en");
	}
}
