/*
 * One detected item: a track id, -1 until set, and four corner points that are never null.
 */
package com.selnenix.ccsdk;

public final class AnalysisResult {
	public long trackId = -1L;
	public LongPair corner1 = new LongPair();
	public LongPair corner2 = new LongPair();
	public LongPair corner4 = new LongPair();
	public LongPair corner3 = new LongPair();
}
