package com.dalratix.android.infosound.service;

/**
 * Plain holder for a key and two flags. Unset fields stay false and null.
 */
final class DecoderParams {
	boolean active;
	String key;
	boolean enabled;
}
