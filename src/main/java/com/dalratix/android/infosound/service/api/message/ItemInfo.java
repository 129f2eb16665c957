package com.dalratix.android.infosound.service.api.message;

import java.io.Serializable;
import java.util.Date;

/**
 * @brief スタンプ情報
 */
public final class ItemInfo implements Serializable {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** スタンプID */
	private int stampId;

	/** タイトル */
	private String title;

	/** タイムスタンプ */
	private long timestamp;

	/** 有効性 */
	private boolean enabled;

	/** 説明 */
	private String description;

	/** 画像URL */
	private String imageUrl;

	/** 画像横幅 */
	private int width;

	/** 画像縦幅 */
	private int height;

	/** 画像サイズ */
	private int size;

	/** カテゴリ */
	private String category;

	/** 日付 */
	private Date createdAt;

	/** 作者 */
	private String author;

	/** ロック状態 */
	@Deprecated
	private boolean locked;

	/** ランク */
	private int rank;

	/** スコア */
	private int score;

	/** ソート順 */
	private int sortOrder;

	/** 持ち主 */
	private BaseMessage owner;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief コンストラクタ
	 *
	 * @param stampId	スタンプID
	 * @param title		タイトル
	 * @param timestamp	タイムスタンプ
	 * @param enabled	有効性
	 * @param owner		持ち主
	 */
	@Deprecated
	private ItemInfo(int stampId, String title, long timestamp, boolean enabled, BaseMessage owner) {
		// Base of the constructor chain. Any field not set by a later step keeps its default of
		// null, 0 or false.
		this.stampId	= stampId;
		this.title		= title;
		this.timestamp	= timestamp;
		this.enabled	= enabled;
		this.owner		= owner;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param stampId		スタンプID
	 * @param title			タイトル
	 * @param timestamp		タイムスタンプ
	 * @param enabled		有効性
	 * @param description	説明
	 * @param imageUrl		画像URL
	 * @param width			画像横幅
	 * @param height		画像縦幅
	 * @param size			画像サイズ
	 * @param owner			持ち主
	 */
	@Deprecated
	private ItemInfo(int stampId, String title, long timestamp, boolean enabled, String description, String imageUrl, int width, int height, int size, BaseMessage owner) {
		// Each step delegates to the constructor with the next smaller set of fields, then sets
		// its own. Several neighbouring parameters share a type, so a swapped argument still
		// compiles.
		this(stampId, title, timestamp, enabled, owner);

		this.description = description;
		this.imageUrl    = imageUrl;
		this.width       = width;
		this.height      = height;
		this.size        = size;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param stampId		スタンプID
	 * @param title			タイトル
	 * @param timestamp		タイムスタンプ
	 * @param enabled		有効性
	 * @param description	説明
	 * @param imageUrl		画像URL
	 * @param width			画像横幅
	 * @param height		画像縦幅
	 * @param size			画像サイズ
	 * @param category		カテゴリ
	 * @param owner			持ち主
	 */
	@Deprecated
	private ItemInfo(int stampId,
					 String title,
					 long timestamp,
					 boolean enabled,
					 String description,
					 String imageUrl,
					 int width, int height, int size,
					 String category,
					 BaseMessage owner) {
		// category is the only field added at this step.
		this(stampId, title, timestamp, enabled, description, imageUrl, width, height, size, owner);

		this.category = category;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param stampId		スタンプID
	 * @param title			タイトル
	 * @param timestamp		タイムスタンプ
	 * @param enabled		有効性
	 * @param description	説明
	 * @param imageUrl		画像URL
	 * @param width			画像横幅
	 * @param height		画像縦幅
	 * @param size			画像サイズ
	 * @param category		カテゴリ
	 * @param createdAt		日付
	 * @param owner			持ち主
	 */
	@Deprecated
	private ItemInfo(int stampId,
					 String title,
					 long timestamp,
					 boolean enabled,
					 String description,
					 String imageUrl,
					 int width, int height, int size,
					 String category, Date createdAt,
					 BaseMessage owner) {
		// createdAt is kept as the same Date object, not a copy.
		this(stampId, title, timestamp, enabled, description, imageUrl, width, height, size, category, owner);

		this.createdAt = createdAt;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param stampId		スタンプID
	 * @param title			タイトル
	 * @param timestamp		タイムスタンプ
	 * @param enabled		有効性
	 * @param description	説明
	 * @param imageUrl		画像URL
	 * @param width			画像横幅
	 * @param height		画像縦幅
	 * @param size			画像サイズ
	 * @param category		カテゴリ
	 * @param createdAt		日付
	 * @param author		作者
	 * @param owner			持ち主
	 */
	@Deprecated
	private ItemInfo(int stampId,
					 String title,
					 long timestamp,
					 boolean enabled,
					 String description,
					 String imageUrl,
					 int width, int height, int size,
					 String category,
					 Date createdAt,
					 String author,
					 BaseMessage owner) {
		// author is the only field added at this step.
		this(stampId, title, timestamp, enabled, description, imageUrl, width, height, size, category, createdAt, owner);

		this.author = author;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param stampId		スタンプID
	 * @param title			タイトル
	 * @param timestamp		タイムスタンプ
	 * @param enabled		有効性
	 * @param description	説明
	 * @param imageUrl		画像URL
	 * @param width			画像横幅
	 * @param height		画像縦幅
	 * @param size			画像サイズ
	 * @param category		カテゴリ
	 * @param createdAt		日付
	 * @param author		作者
	 * @param locked		ロック状態
	 * @param rank			ランク
	 * @param score			スコア
	 * @param sortOrder		ソート順
	 * @param owner			持ち主
	 */
	public ItemInfo(int stampId,
					String title,
					long timestamp,
					boolean enabled,
					String description,
					String imageUrl,
					int width, int height, int size,
					String category,
					Date createdAt,
					String author,
					boolean locked,
					int rank,
					int score,
					int sortOrder,
					BaseMessage owner) {
		// This is the only public entry point. It passes through six private steps to reach the
		// base, so sortOrder is the last field written.
		this(stampId, title, timestamp, enabled, description, imageUrl, width, height, size, category, createdAt, author, locked, rank, score, owner);

		this.sortOrder = sortOrder;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param stampId		スタンプID
	 * @param title			タイトル
	 * @param timestamp		タイムスタンプ
	 * @param enabled		有効性
	 * @param description	説明
	 * @param imageUrl		画像URL
	 * @param width			画像横幅
	 * @param height		画像縦幅
	 * @param size			画像サイズ
	 * @param category		カテゴリ
	 * @param createdAt		日付
	 * @param author		作者
	 * @param locked		ロック状態
	 * @param rank			ランク
	 * @param score			スコア
	 * @param owner			持ち主
	 */
	@Deprecated
	private ItemInfo(int stampId,
					String title,
					long timestamp,
					boolean enabled,
					String description,
					String imageUrl,
					int width, int height, int size,
					String category,
					Date createdAt,
					String author,
					boolean locked,
					int rank,
					int score,
					BaseMessage owner) {
		// locked, rank and score are set here, after author and everything before it.
		this(stampId, title, timestamp, enabled, description, imageUrl, width, height, size, category, createdAt, author, owner);

		this.locked = locked;
		this.rank   = rank;
		this.score  = score;
	}

	public final int getStampId() {
		return stampId;
	}

	public final String getTitle() {
		return title;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * The useCache flag, which the service passes in the locked slot: true for content whose
	 * frame was heard with scramble type 2.
	 */
	public final boolean isUseCache() {
		return locked;
	}

	/**
	 * Returns the stored Date itself, so a caller that modifies it also changes this item.
	 */
	public final Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * The owner is the message object passed in, not a copy.
	 */
	public final BaseMessage getOwner() {
		return owner;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		// Starts with Object.toString() and ends with the owner's full toString(), so the whole
		// owning message is printed inside the item.
		return super.toString() + " { " + stampId   + " / " + title   + " / " + timestamp   + " / " + description   + " / " + imageUrl + " / " + width + " / " + height + " / " + size + " / " + category + " / " + createdAt + " / " + author + " / " + locked + " / " + rank + " / " + score + " / " + sortOrder + " / " + enabled + " / " + owner + " } ";
	}

}
