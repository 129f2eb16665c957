/*
 * Plain holder of three per-request decoder options, with no logic of its own.
 */
package com.dalratix.android.infosound.service;

final class DecoderParams {
	boolean expandable;
	String uniqueId;
	boolean noCache;
}
