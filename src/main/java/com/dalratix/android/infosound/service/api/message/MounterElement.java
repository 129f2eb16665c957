package com.dalratix.android.infosound.service.api.message;

import java.util.List;

/**
 * @brief Mounterエレメント
 */
public final class MounterElement extends BaseMessage {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** ID */
	private String name;

	/** 画像 */
	private String thumbnailUrl;

	/** リンク */
	private String localPath;

	/** 列インデックス */
	private int columnIndex;

	/** 行インデックス */
	private int rowIndex;

	/** Visible */
	private boolean visible;

	/** 表示名 */
	private String label;

	/** Mountされた順序 */
	private int zOrder;

	/** x座標 */
	private int posX;

	/** y座標 */
	private int posY;

	/** 横幅 */
	private int width;

	/** 縦幅 */
	private int height;

	/** Rotation */
	private int rotation;

	/** 子Mounterリスト */
	private List children;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief プライベートコンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param name ID
	 * @param thumbnailUrl 画像
	 * @param localPath リンク
	 * @param columnIndex 列インデックス
	 * @param rowIndex 行インデックス
	 */
	@Deprecated
	private MounterElement(boolean urgent, String name, String thumbnailUrl, String localPath, int columnIndex, int rowIndex) {
		// The type is fixed as "MounterElement". This step sets only the name, paths and grid
		// indexes; the layout fields are left to the next constructor.
		super("MounterElement", urgent);

		this.name         = name;
		this.thumbnailUrl = thumbnailUrl;
		this.localPath    = localPath;
		this.columnIndex  = columnIndex;
		this.rowIndex     = rowIndex;
	}

	/**
	 * @brief プライベートコンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param name ID
	 * @param thumbnailUrl 画像
	 * @param localPath リンク
	 * @param columnIndex 列インデックス
	 * @param rowIndex 行インデックス
	 * @param visible true=visible
	 * @param label 表示名
	 * @param zOrder Mountされた順序
	 * @param posX x座標
	 * @param posY y座標
	 * @param width 横幅
	 * @param height 縦幅
	 * @param rotation 回転させる角度
	 * @param children 子エレメントリスト
	 */
	@Deprecated
	private MounterElement(boolean urgent,
						   String name, String thumbnailUrl, String localPath,
						   int columnIndex, int rowIndex,
						   boolean visible, String label, int zOrder,
						   int posX, int posY, int width, int height,
						   int rotation,
						   List children) {
		this(urgent, name, thumbnailUrl, localPath, columnIndex, rowIndex);

		this.visible  = visible;
		this.label	  = label;
		this.zOrder  = zOrder;
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		// children is stored by reference, not copied, so later changes the caller makes to the
		// list show up here. As a raw List it enforces no element type, and serializing this
		// message needs every element to be Serializable.
		this.children = children;
	}

	/**
	 * @brief コンストラクタ
	 *
	 * @param urgent 緊急度
	 * @param name ID
	 * @param thumbnailUrl 画像
	 * @param localPath リンク
	 * @param columnIndex 列インデックス
	 * @param rowIndex 行インデックス
	 * @param visible true=visible
	 * @param label 表示名
	 * @param zOrder Mountされた順序
	 * @param x x座標
	 * @param y y座標
	 * @param width 横幅
	 * @param height 縦幅
	 * @param rotation 回転させる角度
	 * @param children 子エレメントリスト
	 * @param tag タグ
	 */
	public MounterElement(boolean urgent,
						  String name, String thumbnailUrl, String localPath,
						  int columnIndex, int rowIndex,
						  boolean visible, String label, int zOrder,
						  int x, int y, int width, int height,
						  int rotation,
						  List children,
						  String tag) {
		// The public parameters x and y end up in posX and posY.
		this(urgent, name, thumbnailUrl, localPath, columnIndex, rowIndex, visible, label, zOrder, x, y, width, height, rotation, children);

		this.tag = tag;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public final String toString() {
		// children is printed through List.toString(), so each child's own text is included in
		// full.
		return super.toString() + " { " + name + " / " + thumbnailUrl + " / " + localPath + " / " + columnIndex + " / " + rowIndex + " / " + visible + " / " + label + " / " + zOrder + " / " + posX + " / " + posY + " / " + width + " / " + height + " / " + rotation + " / " + children + " } ";
	}

}
