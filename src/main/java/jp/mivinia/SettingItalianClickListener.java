/*
 * Switches the settings screen to Italian. The fragment's isExecute flag makes taps do nothing
 * while a change is already running.
 */
package jp.mivinia;

import android.view.View;

final class SettingItalianClickListener implements View.OnClickListener {
	final SettingFragment fragment;

	SettingItalianClickListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (!fragment.isExecute) {
			fragment.isExecute = true;
			fragment.updateLanguage("it");
		}
	}
}
