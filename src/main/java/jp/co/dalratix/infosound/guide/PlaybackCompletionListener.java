/*
 * Completion listener that GuidePlayer attaches to each MediaPlayer, carrying the tag of the guide
 * it was created for.
 */
package jp.co.dalratix.infosound.guide;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	final GuidePlayer guidePlayer;
	public int index = 0;
	public long position = 0;
	public boolean repeat = false;
	public String tag = "";

  PlaybackCompletionListener(GuidePlayer guidePlayer) {
  	this.guidePlayer = guidePlayer;
  }
	
  @Override
  public final void onCompletion(MediaPlayer mp) {
  	// The listener hears of completion before stop clears the player, then stop releases the
  	// finished MediaPlayer and clears the current path and tag.
  	if (this.guidePlayer.listener != null) {
  		this.guidePlayer.listener.onCompleted(this.tag);
  	}
  	this.guidePlayer.stop();
  }

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
  	if (this.guidePlayer.listener != null) {
  		this.guidePlayer.listener.onError(0);
  	}
  	return false;
	}
  
}
