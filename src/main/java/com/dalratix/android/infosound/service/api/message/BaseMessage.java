package com.dalratix.android.infosound.service.api.message;

import java.io.Serializable;

/**
 * @brief ベースメッセージガイドクラス
 */
public class BaseMessage implements Serializable {

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/** メッセージ種別 */
	private String type;

	/** 緊急度 */
	private boolean urgent;

	/** タグ */
	protected String tag;

	/* ///////////////////////////////////////////////////////////////////////////////////////// */

	/**
	 * @brief コンストラクタ
	 *
	 * @param type		種別
	 * @param urgent	緊急度
	 */
	public BaseMessage(String type, boolean urgent) {
		// type and urgent are written once and have no setters. Only tag is changed later, by
		// subclass constructors.
		this.type   = type;
		this.urgent = urgent;
	}

	public final String getType() {
		return type;
	}

	/**
	 * @brief 緊急度の取得
	 *
	 * @return 緊急度
	 */
	public final boolean isUrgent() {
		return urgent;
	}

	/**
	 * @brief 文字列表現を取得
	 *
	 * @return 文字列表現
	 */
	@Override
	public String toString() {
		// Object.toString() supplies the class name and identity hash, so every subclass string
		// starts with them.
		return super.toString() + " { " + type + " / " + urgent + " / " + tag + " } ";
	}

}
