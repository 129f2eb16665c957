/*
 * Mutable x/y pair of longs, both zero until set, used for corner points.
 */
package com.selnenix.ccsdk;

public final class LongPair {
	public long x = 0;
	public long y = 0;
}
