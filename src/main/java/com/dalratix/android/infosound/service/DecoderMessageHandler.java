/*
 * Delivers decoder results on the looper given to the constructor: message what 0 goes to onData
 * as a byte array, what -1 goes to onStatus as an Integer, and every message is dropped while
 * decoder.mIsDecoding is false.
 */
package com.dalratix.android.infosound.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class DecoderMessageHandler extends Handler {

	public DecoderMessageHandler(final InfosoundDecoder decoder,
			final InfosoundDecoder decoder2, final Looper mainLooper) {
		super(mainLooper);
		this.decoder = decoder;
		this.decoder2 = decoder2;
	}

	final InfosoundDecoder decoder;
	private final InfosoundDecoder decoder2;

	@Override
	public final void handleMessage(final Message msg) {
		ResultCallback resultCallback;
		// The callback is read from decoder2 under decoder's listener lock but invoked outside it,
		// so a listener replaced meanwhile can still receive this one message.
		synchronized (decoder.mDecoderListenerLock) {
			resultCallback = decoder2.mOnDecoderListner;
		}

		if(decoder.mIsDecoding) {
			switch (msg.what) {
			case 0:
				if(resultCallback != null)
					resultCallback.onData((byte[]) msg.obj);
				break;
			case -1:
				if(resultCallback != null) {
					resultCallback.onStatus(((Integer) msg.obj).intValue());
				}
				break;
			default:
				final String logStr = "ADDS2DecodeLiblay unknown event :" + String.valueOf(msg.arg1);
				break;
			}
		}
	}
}
