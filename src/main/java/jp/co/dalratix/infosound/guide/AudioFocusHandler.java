/*
 * Audio focus listener created by GuidePlayer.play; it holds the player but ignores every focus
 * change.
 */
package jp.co.dalratix.infosound.guide;

import android.media.AudioManager;

final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
	final GuidePlayer player;

	AudioFocusHandler(GuidePlayer player) {
		this.player = player;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {}
}
