package com.velnelio.expo2015.diversity;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The Class NfcTagReadTask.
 */
final class NfcTagReadTask implements Runnable {

	/**
	 * The Ndef.
	 */
	private final Ndef ndef;
	
	/**
	 * The Tag watcher task.
	 */
	final TagWatcherTask owner;

	/**
	 * Instantiates a new nfc tag read task.
	 *
	 * @param owner the tag watcher task
	 * @param ndef the ndef
	 */
	NfcTagReadTask(TagWatcherTask owner, Ndef ndef) {
		this.owner = owner;
		this.ndef = ndef;
	}

	@Override
	public final void run() {
		try {
			if (null != ndef) {
				// If the tag is already connected nothing is read, but the finally block still
				// closes it.
				if (this.ndef.isConnected() == false) {
					this.ndef.connect();

					if (ndef.isConnected()) {
						// Success is set as soon as the connection opens; a null message, a null
						// record array or a read error clears it again.
						owner.tagReadSuccess = true;
						final NdefMessage ndefMessage = ndef.getNdefMessage();
						if (ndefMessage == null) {
							owner.tagReadSuccess = false;
						} else {
							final NdefRecord[] records = ndefMessage
									.getRecords();
							if (records != null) {
								// Fields are written only for exactly two records; any other count
								// leaves them unchanged while tagReadSuccess stays true.
								if (records.length == 2) {
									owner.firstField = new String(
											records[0].getPayload(),
											Charset.forName("UTF-8"));
									owner.secondField = new String(
											records[1].getPayload(),
											Charset.forName("UTF-8"));
								}
							} else {
								owner.tagReadSuccess = false;
							}
						}

					}
				}
			}

		} catch (IllegalStateException e) {
			// ignored

		} catch (IOException e) {
			owner.tagReadSuccess = false;

		} catch (FormatException e) {
			// ignored

		} finally {
			// This runs after every outcome, including the ignored exceptions, so a connected tag
			// is closed; a failure to close is swallowed.
			if (null != ndef) {
				if (ndef.isConnected()) {
					try {
						ndef.close();

					} catch (IOException e) {
						// ignored
					}
				}
			}
		}

	}

}
