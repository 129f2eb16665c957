/*
 * Handles messages from EarphoneEventService on the thread whose looper created GuidePlayer:
 * message 1 sets mute from a Boolean, and message 0, sent on headset plug or unplug, restarts the
 * current guide at its estimated position.
 */
package jp.co.dalratix.infosound.guide;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

final class PlaybackHandler extends Handler {
	final GuidePlayer player;
	PlaybackHandler(GuidePlayer player) {
		this.player = player;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// ミュート設定
		case 1:
			this.player.setMuted((Boolean)message.obj);
			break;
		// イヤホンの抜き差し：現在の再生位置から再生し直す
		case 0:
			if (this.player.player != null) {
				// The position is the start offset plus the wall time since playback began; for
				// example, an offset of 2000 with 3500 ms elapsed resumes at 5500.
				int offset = (int)(this.player.offset + (System.currentTimeMillis() - this.player.startTime));
				if (this.player.player.getDuration() > offset && this.player.currentPath != null && this.player.currentTag != null) {
					try {
						// Runs only if that position is inside the clip and stop has not cleared
						// the path or tag; immediately=true keeps play from sending onStarted
						// again.
						this.player.play(this.player.currentPath, offset, this.player.currentTag, true);
					}
					catch (final IllegalStateException e) {
						if (this.player.listener != null) {
							this.player.listener.onError(0);
						}
						e.printStackTrace();
					}
					catch (final IllegalArgumentException e) {
						if (this.player.listener != null) {
							this.player.listener.onError(0);
						}
						e.printStackTrace();
					}
					catch (final IOException e) {
						if (this.player.listener != null) {
							this.player.listener.onError(0);
						}
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}
}
