/*
 * A value pair of stamp coordinates, immutable once built.
 */
package com.dalratix.android.infosound.service.api.message;

import java.io.Serializable;

/**
 * @brief 台紙上のスタンプ配置 (PlacementList の一要素: [x, y])
 *
 * Serializable, because the stamp rally database stores the list of placements serialized.
 */
public final class Placement implements Serializable {

	/**
	 * Fixed so that placements stored earlier still deserialize as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** x座標 */
	private final int x;

	/** y座標 */
	private final int y;

	public Placement(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	@Override
	public final String toString() {
		// Prints as "[x,y]" with no spaces, e.g. x 3 and y 5 give "[3,5]".
		return "[" + x + "," + y + "]";
	}
}
