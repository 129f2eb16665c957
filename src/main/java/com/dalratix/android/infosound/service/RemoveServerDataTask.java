/*
 * Clears stored server-side data for the application named by requestInfo.commandName, each bit of
 * flags selecting one group: 0x1 the server list, 0x2 the server token, 0x4 the client list. It
 * runs through executeSync and acts only when the service state code is 1, returning false
 * otherwise and true once the selected groups are cleared.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalratix.android.infosound.service.serverlist.ServerListCache;
import com.dalratix.android.infosound.service.serverlist.ServerListUpdater;
import com.dalratix.android.infosound.service.util.FileUtils;
import com.dalratix.android.infosound.service.util.SoundPreferences;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class RemoveServerDataTask extends InfosoundServiceTask<Boolean> {

	final ServiceTaskManager manager;
	/**
	 * Bit mask from the caller: for example 5 (0x1 | 0x4) clears the server list and client list
	 * but keeps the server token, and 0 clears nothing yet still returns true when the state
	 * allows.
	 */
	private final int flags;

	public RemoveServerDataTask(ServiceTaskManager manager,
			final Context context, final CommandRequestInfo info, final int aFlags) {
		super(manager, ServiceRequestType.TYPE_REMOVE_SERVER_DATA, context, info);
		this.manager = manager;
		this.flags = aFlags;
	}

	@Override
	public final Boolean execute() {
		final Boolean b = this.executeSync();
		return b == null ? Boolean.FALSE : b;
	}

	@Override
	protected Boolean compute() {
		ThreadLog.describeWithThread("InfosoundServiceTaskManager");

		final boolean ret;
		final ServiceState state = manager.statusHolder.state;
		// Any state code other than 1 refuses the request without touching files or preferences.
		if(state.getCode() != 1) {
			ThreadLog.describeWithThread("InfosoundServiceTaskManager");
			ThreadLog.describeWithThread("InfosoundServiceTaskManager");

			ret = false;
		} else {
			if((flags & 0x1) != 0) {
				final ServerListUpdater updater = manager.networkManager;
				// The in-memory cache, the file and the preference values are reset together, and
				// the application's server list info is set to time -1 and result -1.
				ServerListCache.clear();
				FileUtils.deleteFile(updater.context, "server_list.json");
				// Timestamps reset to -1, and the md5 and last-modified (Date) values reset to null.
				SoundPreferences.setServerListTimestamp2(updater.context, -1L);
				SoundPreferences.setServerListJsonTimestamp2(updater.context, null);
				SoundPreferences.setMd5JsonTimestamp(updater.context, null);
				SoundPreferences.setServerListLastUpdateSuccessTime(updater.context, -1L);
				manager.applicationManager.updateServerListInfo(requestInfo.commandName, -1L, -1);
			}
			if((flags & 0x2) != 0) {
				final String providerCode = manager.applicationManager.getProviderCode(requestInfo.commandName);
				// With no provider code there is no token file name to delete, but the stored
				// token and its info are still cleared below.
				if(!TextUtils.isEmpty(providerCode)) {
					final ServerListUpdater updater = manager.networkManager;
					FileUtils.deleteFile(updater.context, providerCode + ".enc");
					SoundPreferences.setServerTokenLastUpdateSuccessTime(updater.context, -1L);
				}

				manager.applicationManager.updateServerToken(requestInfo.commandName, null, null, null);
				manager.applicationManager.updateServerTokenInfo(requestInfo.commandName, -1L, -1);
			}
			if((flags & 0x4) != 0) {
				final ServerListUpdater updater = manager.networkManager;
				FileUtils.deleteFile(updater.context, "client-list2.json");
				SoundPreferences.setVerifyClientJsonTimestamp(updater.context, null);
				SoundPreferences.setClientListLastUpdateSuccessTime(updater.context, -1L);
				// Clearing the client list also turns the second-microphone setting off and resets
				// the verified serial number to -1.
				SoundPreferences.setUse2ndMic(updater.context, false);
				SoundPreferences.setVerifiedClientSerialNumber(updater.context, -1L);
				manager.applicationManager.updateClientListInfo(requestInfo.commandName, -1L, -1);
			}
			ret = true;
		}

		return ret;
	}
}
