/*
 * Runs application activation as an asynchronous call task and refuses a second one while the
 * manager already holds an activation task for the same package. handleCall works in stages and
 * checks stopRequested between them, so cancel takes effect at the next check and ends with code
 * 4. Failures with codes 1, 3, 4 and 5 also record the code against the package and unactivate it.
 * Every path ends in exactly one notifyActivated, which also removes the task from the manager.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalratix.android.infosound.service.serverlist.ServerListUpdater;
import com.dalratix.android.infosound.service.util.Crypto;
import com.dalratix.android.infosound.service.util.JsonUtils;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.security.Key;

/**
 * Activation flow: check the session token, optionally register the post-notify URL, store app
 * data, fetch the server token, verify the client, then restore caches. The outcome is reported
 * only through notifyDetail (the client's activated callback).
 */
public final class RequestActivateTask extends OnCallTask {

	private final String logTag = "InfosoundServiceTaskManager." + getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	/**
	 * Set by cancel and read between the stages of handleCall; a stage already running finishes
	 * before the flag is seen.
	 */
	private boolean stopRequested;
	final ServiceTaskManager manager;

	public RequestActivateTask(ServiceTaskManager manager,
			final Context context, final CommandRequestInfo info, final byte[] aTokenData,
			final int aTimeout, final String aSessionId) {
		super(manager, ServiceRequestType.TYPE_REQUEST_ACTIVATE, context, info, aTokenData, aTimeout, aSessionId);
		this.manager = manager;
	}

	/**
	 * Sends the code and package name to the listener when one is set, then removes the task
	 * either way, so each path has to call this exactly once.
	 */
	private void notifyActivated(final int code) {
		ThreadLog.describeWithThread(logTag);
		String logStr2 = "notifyActivated : " + code;
		if(manager.listener != null)
			manager.listener.notifyDetail(code, requestInfo.commandName);
		removeFromManager();
	}

	/**
	 * Ending taken whenever a stop is seen: code 4 is recorded and the package unactivated, as
	 * with the other failures.
	 */
	private void finishWithState() {
		final int i = 4;
		manager.applicationManager.setActivationError(requestInfo.commandName, i);
		ServiceTaskManager.unActivate(this.manager, requestInfo.commandName);
		this.notifyActivated(i);
	}

	@Override
	public final Boolean execute() {
		final Boolean b;

		// The duplicate search goes through matches, which compares package names; when a match
		// exists this request returns false without running.
		if (manager.searchCommandTaskWithArgs(ServiceRequestType.TYPE_REQUEST_ACTIVATE, requestInfo.commandName) != null) {
			b = Boolean.FALSE;
		} else {
			final Boolean b1 = executeAsync();
			b = b1 == null ? Boolean.FALSE : b1;
		}

		return b;
	}

	@Override
	public final boolean matches(final Object... arguments) {
		// Expects the package name as the first argument; an empty argument array throws
		// ArrayIndexOutOfBoundsException.
		final String arg = (String) arguments[0];
		return arg != null && arg.equals(requestInfo.commandName);
	}

	@Override
	protected final Key handleCall() {
		ThreadLog.describeWithThread(logTag);
		String logStr1 = "onCall : " + requestInfo.commandName;

		// Codes reported: 1 for a missing session key, a missing provider code or an invalid
		// stored token; 3 for a disallowed package; 4 for a stop; 5 when verification returns 1; 6
		// when an import failed; 0 on success.
		final String lastToken = getSessionKey();

		if (lastToken == null) {
			final int i = 1;
			manager.applicationManager.setActivationError(requestInfo.commandName, i);
			ServiceTaskManager.unActivate(this.manager, requestInfo.commandName);
			this.notifyActivated(i);

		} else if (!isPackageAllowed(lastToken)) {
			final int i = 3;
			manager.applicationManager.setActivationError(requestInfo.commandName, i);
			ServiceTaskManager.unActivate(this.manager, requestInfo.commandName);
			this.notifyActivated(i);
		} else {
			// NetworkConfiguration defaults to true when absent, so the network steps
			// (registration, status, server token, verification request) run unless the token
			// turns them off.
			final boolean localConfig = JsonUtils.getBoolean(lastToken, "NetworkConfiguration", true);
			boolean postNotified = manager.applicationManager.isRegistered(requestInfo.commandName);
			final String postNotifyUrl = JsonUtils.getString(lastToken, "PostNotifyURL", null);

			// Registration is attempted only when the package is not yet registered and a URL is
			// given; otherwise the stored flag is passed on unchanged.
			if (localConfig && !postNotified && !TextUtils.isEmpty(postNotifyUrl)) {
				final String providerCode = JsonUtils.getString(lastToken, "ProviderCode", null);

				if(TextUtils.isEmpty(providerCode)) {
					final int i = 1;
					manager.applicationManager.setActivationError(requestInfo.commandName, i);
					ServiceTaskManager.unActivate(this.manager, requestInfo.commandName);
					this.notifyActivated(i);
					return null;
				} else {
					postNotified = manager.applicationManager.registerApplication(providerCode, postNotifyUrl, timeout);

					if (manager.listener != null) {
						manager.listener.notifyFlag(postNotified, requestInfo.commandName);
					}
				}
			}

			if (this.stopRequested) {
				this.finishWithState();
			} else {
				// The derived key is stored with the application data and is the same key later
				// handed to notifyKey.
				final Key serviceKey = Crypto.deriveDeviceKey(this.context, requestInfo.commandName);
				manager.applicationManager.setApplicationData(requestInfo.commandName, requestInfo.requestTime, serviceKey.getEncoded(), lastToken, postNotified, encryptedToken);

				if (!manager.applicationManager.isValidToken(requestInfo.commandName)) {
					final int i = 1;
					manager.applicationManager.setActivationError(requestInfo.commandName, i);
					ServiceTaskManager.unActivate(this.manager, requestInfo.commandName);
					this.notifyActivated(i);
				} else {
					if (localConfig) {
						// The status reported is the request's timeout value.
						final int i = timeout;
						this.notifyStatus(i);
					}

					if (this.stopRequested) {
						this.finishWithState();
					} else {
						if (localConfig) {
							final int code = ServiceTaskManager.updateServerToken(manager, requestInfo.commandName, true, timeout);
							// The token update result is saved with the request time whatever it
							// is; a failed update does not end activation by itself.
							manager.applicationManager.updateServerTokenInfo(requestInfo.commandName, requestInfo.requestTime, code);
						}

						if (this.stopRequested) {
							this.finishWithState();
						} else {

							int ret;
							String sessionId = this.clientName;
							// Verification source: a non-empty clientName is checked by name,
							// otherwise a network request when NetworkConfiguration is on, else
							// the local client model check.
							if (!TextUtils.isEmpty(sessionId)) {
								ret = ServerListUpdater.verifyClientByName(manager.context, sessionId);
							} else {
								if (localConfig) {
									ret = ServiceTaskManager.requestVerification(manager, requestInfo.commandName, timeout);
								} else {
									ret = ServerListUpdater.checkClientModel(manager.context);
								}
							}

							if (manager.listener != null) {
								manager.listener.notifyCode(ret, requestInfo.commandName);
							}

							if (ret == 1) {
								final int i = 5;
								manager.applicationManager.setActivationError(requestInfo.commandName, i);
								ServiceTaskManager.unActivate(this.manager, requestInfo.commandName);
								this.notifyActivated(i);
							} else {
								if (this.stopRequested) {
									this.finishWithState();
								} else {
									if (manager.listener != null) {
										// notifyKey fires before the caches are restored, so the
										// key is delivered even if a later stop or a failed import
										// changes the final code.
										manager.listener.notifyKey(serviceKey, requestInfo.commandName);
									}

									restoreLocalCache(lastToken);
									restoreCacheSyncQuery(lastToken);

									if (this.stopRequested) {
										this.finishWithState();
									} else {

										// hasImportError turns an otherwise completed activation
										// into code 6 without unactivating the package.
										if (hasImportError) {
											final int i = 6;
											this.notifyActivated(i);
										} else {
											final int i = 0;
											this.notifyActivated(i);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Always returns null; the outcome reaches the client only through the listener.
		return null;
	}

	@Override
	public final boolean cancel() {
		// Only sets the flag and always returns true.
		return stopRequested = true;
	}

	@Override
	protected final boolean isCancelled() {
		return stopRequested;
	}
}
