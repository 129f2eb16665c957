package jp.mivinia;

import android.view.View;

import jp.co.fenrenix.library.core.Logger;

final class JapaneseLanguageClickListener implements View.OnClickListener {
	final LanguageChoiceActivity activity;

	JapaneseLanguageClickListener(LanguageChoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Logger.debug();
		// The language code "ja" is passed. Unlike the settings screen, this has no isExecute
		// guard.
		activity.updateLanguage("ja");
	}
}
