package com.dalratix.android.infosound.service.api.message;

/**
 * @brief プレビューメッセージ
 */
public final class PreviewMessage extends BaseMessage {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** サウンドID */
	private String soundId;

	/** 再生時間 */
	private int durationMs;

	/** タイトル */
	private String title;

	/** 自動再生 */
	private boolean autoPlay;

	/** フォーマット */
	private String format;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief プライベートコンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param soundId サウンドID
	 * @param durationMs 再生時間
	 * @param title タイトル
	 * @param autoPlay 自動再生
	 * @param format フォーマット
	 */
	@Deprecated
	private PreviewMessage(boolean urgent, String soundId, int durationMs, String title, boolean autoPlay, String format) {
		// The type is fixed as "PreviewMessage". durationMs is stored without any range check.
		super("PreviewMessage", urgent);

		this.soundId    = soundId;
		this.durationMs = durationMs;
		this.title      = title;
		this.autoPlay   = autoPlay;
		this.format     = format;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param soundId サウンドID
	 * @param durationMs 再生時間
	 * @param title タイトル
	 * @param autoPlay 自動再生
	 * @param format フォーマット
	 * @param tag タグ
	 */
	public PreviewMessage(boolean urgent, String soundId, int durationMs, String title, boolean autoPlay, String format, String tag) {
		// tag is assigned after the six-field constructor has run.
		this(urgent, soundId, durationMs, title, autoPlay, format);

		this.tag = tag;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		return super.toString() + " { " + soundId + " / " + durationMs + " / " + title + " / " + autoPlay + " / " + format + " } ";
	}

}
