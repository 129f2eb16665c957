/*
 * Plays one asset-based guide at a time through a fresh MediaPlayer, starting at a millisecond
 * offset, and reports start, completion and errors to a GuideListener. Construction binds
 * EarphoneEventService, and EarphoneConnection then gives that service this player's
 * PlaybackHandler. On a plug event the handler calls play again at the position computed from
 * startTime and offset. stop releases the player and clears the current path and tag, which the
 * handler checks before restarting, and the mute flag is applied to each new MediaPlayer.
 */
package jp.co.dalratix.infosound.guide;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

/**
 * ガイドボイス再生クラスです。
 *<br><br>
 *イヤホンの抜き差しを監視するサービスに接続し、抜き差しが通知されると再生中のガイドボイスを現在の再生位置から再生し直します。
 *
 */
public final class GuidePlayer
{
	MediaPlayer player = null;
	private boolean muted = false;
	GuideListener listener = null;
	String currentTag = null;
	String currentPath = null;
	long startTime = 0L;
	long offset = 0L;
	Context context;

	/**
	 * コンストラクタ
	 * <br>
	 * @param context 通知先コンテキスト
	 */
	public GuidePlayer(Context context) {
		this.context = context;
		Intent intent = new Intent(this.context, EarphoneEventService.class);
		this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
		this.bound = true;
	}

	/**
	 * 再生中のガイドボイスを停止し、MediaPlayerを解放する
	 */
	public final void stop() {
		if (this.player != null) {
			// Reset comes before release; clearing currentTag and currentPath afterwards keeps
			// PlaybackHandler from restarting a guide that was stopped.
			this.player.reset();
			this.player.release();
			this.player = null;
		}
		this.currentTag= null;
		this.currentPath = null;
	}
	

	private void applyVolume(boolean muted) {
		if (this.player != null) {
			if (muted) {
				this.player.setVolume(0.0f, 0.0f);
			} else {
				this.player.setVolume(1.0f, 1.0f);
			}
		}
	}

	/**
	 * ガイドボイスを再生し、同時に再生時に用いるMediaPlayerの生成・破棄を行います。
	 *<br>
	 *多重同時再生を避けるため、他スレッドからの排他制御を行います。
	 */
	
	final synchronized void play(String path, int offset, String tag, boolean immediately) throws IOException {
		// Taken before stop and preparation so that the time they take is added to the seek
		// offset; for example, an offset of 1000 with 150 ms of setup seeks to 1150.
		long checkpoint = System.currentTimeMillis();
		this.stop();
		this.player = new MediaPlayer();
		this.currentTag = tag;
		this.currentPath = path;
		if (path == null) {
			throw new IllegalArgumentException();
		}
		// IOException from openFd, setDataSource or prepare is not caught here and reaches the
		// caller.
		AssetFileDescriptor afd = context.getAssets().openFd(path);
		this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		this.player.setAudioStreamType(this.streamType);
		AudioManager audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(new AudioFocusHandler(this), this.streamType, AudioManager.AUDIOFOCUS_GAIN);
		final PlaybackCompletionListener playbackCompletionListener = new PlaybackCompletionListener(this);
		playbackCompletionListener.tag = tag;
		this.player.setOnCompletionListener(playbackCompletionListener);
		applyVolume(this.muted);
		this.player.prepare();
		try {
			offset += (int)(System.currentTimeMillis() - checkpoint);
			// Past the clip's duration nothing starts: a restart (immediately true) reports error
			// 0, and a first play reports error 2.
			if (this.player.getDuration() < offset) {
				if (immediately) {
					if (this.listener == null) return;
					listener.onError(0);
					return;
				}
				if (this.listener == null) return;
				this.listener.onError(2);
				return;
			}
			this.player.seekTo(offset);
			this.player.start();
			this.startTime = System.currentTimeMillis();
			this.offset = offset;
			if (this.listener == null) return;
			// A restart after a plug event does not repeat onStarted.
			if (immediately) return;
			this.listener.onStarted();
			return;
		} catch (final IllegalStateException ise) {
			if (this.listener == null) return;
			if (immediately) {
				this.listener.onError(0);
				return;
			}
			this.listener.onError(1);
			return;
		}
	}

	final Handler handler = new PlaybackHandler(this);

	public final void setMuted(boolean muted) {
		this.muted = muted;
		if (this.player != null) {
			applyVolume(this.muted);
		}
	}
	
	
	public final boolean isPlaying() {
		boolean isPlaying = false;
		// IllegalStateException from a player in a bad state is treated as not playing.
		if (this.player != null) try {
			isPlaying = this.player.isPlaying();
		} catch (IllegalStateException e) {}
		return isPlaying;
	}

	/**
	 * The voice-call stream is used both for output and for the audio focus request in play.
	 */
	private int streamType = AudioManager.STREAM_VOICE_CALL;
	ServiceConnection connection = new EarphoneConnection(this);
	EarphoneEventService service = null;
	boolean bound = false;
}
