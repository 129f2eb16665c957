// Stand-in for Google Play services (not served by any package registry), for this app's
// Robolectric host. It holds only the members that jp.co.fenrenix.library.gcm calls, plus
// unregister(). No message reaches it from a server: registration ids are made locally.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Google Cloud Messaging client.
 */
public class GoogleCloudMessaging {

	/** Message type of a downstream message. */
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	/** Message type telling that the server deleted pending messages. */
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	/** Message type telling that an upstream send failed. */
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	/** Intent extra that carries the message type. */
	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private static GoogleCloudMessaging instance;

	/** Random token of this process; every registration id is derived from it. */
	private static String processToken = UUID.randomUUID().toString();

	private final Context context;
	private String registrationId;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	/**
	 * Returns the process-wide instance.
	 *
	 * @param context context
	 * @return the instance
	 */
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext();
			instance = new GoogleCloudMessaging(app != null ? app : context);
		}
		return instance;
	}

	/**
	 * Returns the message type of a received GCM intent.
	 *
	 * @param intent received intent
	 * @return the "message_type" extra, or {@link #MESSAGE_TYPE_MESSAGE} when it has none
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return (type != null) ? type : MESSAGE_TYPE_MESSAGE;
	}

	/**
	 * Registers this application for the given senders and returns its registration id. The id is
	 * made from the package name, the sender ids and this process's random token, so the same
	 * senders get the same id until {@link #unregister()}.
	 *
	 * @param senderIds sender ids
	 * @return registration id
	 * @throws IOException when a sender id is null or empty
	 */
	public synchronized String register(String... senderIds) throws IOException {
		if ((senderIds == null) || (senderIds.length == 0)) {
			throw new IllegalArgumentException("No senderIds");
		}
		StringBuilder source = new StringBuilder(context.getPackageName());
		for (String senderId : senderIds) {
			if ((senderId == null) || senderId.isEmpty()) {
				throw new IOException("INVALID_SENDER");
			}
			source.append('/').append(senderId);
		}
		source.append('/').append(processToken);
		registrationId = UUID.nameUUIDFromBytes(source.toString().getBytes(Charset.forName("UTF-8")))
				.toString();
		return registrationId;
	}

	/**
	 * Unregisters this application. The id given before is dropped, and a later
	 * {@link #register(String...)} gives a new one.
	 *
	 * @throws IOException never on this host
	 */
	public synchronized void unregister() throws IOException {
		registrationId = null;
		// Unlike the library's unregister, which is a blocking call to the GCM service that stops
		// messages from the server, this only swaps the static token. As a result, every sender
		// list gets a new id at its next register, not just the one registered last.
		processToken = UUID.randomUUID().toString();
	}
}
