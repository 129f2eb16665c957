/*
 * Builds a JSON status report for the application named by requestInfo.commandName and returns it
 * as a string. compute gathers device details, decoder settings, activation and server or client
 * list data, recording and lookup state, and cache history from the manager's shared objects and a
 * ServiceStatusReporter. It nests these under the keys ID, Environment, Settings, Activation,
 * State, Received and History. execute hands compute to executeSync, unlike the removal tasks that
 * use executeAsync.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalratix.keyutil.AddressCipher;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.decode.RecordWorker;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.serverlist.ClientConfigLoader;
import com.dalratix.android.infosound.service.serverlist.ServerListUpdater;
import com.dalratix.android.infosound.service.util.AppInfo;
import com.dalratix.android.infosound.service.util.DeviceIdStore;
import com.dalratix.android.infosound.service.util.FileUtils;
import com.dalratix.android.infosound.service.util.HttpUtils;
import com.dalratix.android.infosound.service.util.SoundPreferences;
import com.dalratix.android.infosound.service.util.ThreadLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetServiceStatusTask extends InfosoundServiceTask<String> {
	final ServiceTaskManager manager;

	public GetServiceStatusTask(ServiceTaskManager manager,
			Context context, CommandRequestInfo info, int aId) {
		super(manager, ServiceRequestType.TYPE_GET_SERVICE_STATUS, context, info);
		this.manager = manager;
		this.id = aId;
	}

	/**
	 * Caller-supplied value, copied unchanged into the report's ID field.
	 */
	private final int id;

	@Override
	protected String compute() {
		ThreadLog.describeWithThread("InfosoundServiceTaskManager");
		String ret = null;

		final ApplicationManager applicationManager = manager.applicationManager;

		final String packageName = requestInfo.commandName;
		ThreadLog.describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
		String logStr = "getApplicationData : " + packageName;
		
		// The package must have stored data here: appData is read field by field below, and only
		// JSONException is caught.
		final ServiceInfo appData = applicationManager.store.getFilteredPackage(packageName);

		try {
			final ServiceStatusReporter helper = new ServiceStatusReporter(manager.context,
					requestInfo.commandName, manager.statusHolder, manager.contentStore.contentManager);

			final JSONObject environment = new JSONObject();
			environment.put("OS", Build.VERSION.RELEASE);
			environment.put("Firmware", Build.VERSION.INCREMENTAL);
			environment.put("Model", Build.MODEL);
			// The device identifier enters the report only as an MD5 hex digest, never as its raw
			// value.
			environment.put("ISUV", HttpUtils.md5Hex(DeviceIdStore.getDeviceId3(helper.context)));
			environment.put("Version", AppInfo.getVersion());

			final RecordWorker contentDataCache = manager.contentDataCache;
			// The carrier enum's ordinal is mapped through RecordWorker's table: a table value of
			// 1 reports 16000, 3 reports 20000, and anything else, 2 included, reports 18667.
			final int carrierType;
			// the carrier type is looked up through RecordWorker's switch table
			switch (RecordWorker.carrierTypeSwitchTable()[contentDataCache.carrierType.ordinal()]) {
			case 1: carrierType = 16000; break;
			case 3: carrierType = 20000; break;
			default: carrierType = 18667; break;
			}

			// Both limits come from the shared response cache config, the same object
			// RemoveAllQueryCacheTask clears.
			final int serviceQueryCacheCount = manager.tokenHolder.requestConfig.maxIdCount;
			final int contentsQueryCacheCount = manager.tokenHolder.requestConfig.maxEntryCount;
			final int decoderType = manager.contentDataCache.decoderType;

			final JSONObject settings = new JSONObject();
			settings.put("ApplicationName", appData.host);
			settings.put("ApplicationVersion", appData.path);
			settings.put("ApplicationBuildNumber", appData.label);
			settings.put("DecoderCarrierFrequency", carrierType);
			settings.put("ServiceQueryCacheCount", serviceQueryCacheCount);
			settings.put("ContentsQueryCacheCount", contentsQueryCacheCount);
			settings.put("DecoderType", decoderType);

			final int activationError = applicationManager.getActivationError(packageName);

			final JSONObject activation = new JSONObject();
			// Stored times are integer-divided by 1000 before reporting, so 1234567 becomes 1234;
			// every field below that divides by 1000L is scaled the same way.
			activation.put("ActivationTime", (appData.timestamp / 1000L));
			activation.put("ActivationError", activationError);
			activation.put("ProvidedToken", AddressCipher.toHexString(appData.keyBytes));
			activation.put("ProviderCode", appData.getProviderCode());
			// ServerToken is added only when the IV bytes exist, while ProvidedToken is always
			// hex-encoded.
			if (appData.ivBytes != null) {
				activation.put("ServerToken", AddressCipher.toHexString(appData.ivBytes));
			}
			activation.put("GetServerTokenTime", ServiceStatusReporter.parseHttpDate(appData.browserConfig));
			activation.put("RequestServerTokenTime", (appData.validFrom / 1000L));
			activation.put("RequestServerTokenResult", appData.validFromFlags);
			activation.put("ServerTokenSerialNumber", appData.getSerialNumber());

			final String idrHosts1 = appData.getIdrServerList();
			// When the stored host list is null or empty, a built-in list of ten hosts sharing one
			// expire value is reported instead, so DefaultServerList is always present.
			final String idrHosts = !TextUtils.isEmpty(idrHosts1) ? idrHosts1 : "{\"hosts\": [{\"expire\": 4102412400,\"name\": \"srv01.audio-relay.example\"},{\"expire\": 4102412400,\"name\": \"srv02.audio-relay.example\"},{\"expire\": 4102412400,\"name\": \"srv03.audio-relay.example\"},{\"expire\": 4102412400,\"name\": \"srv04.audio-relay.example\"},{\"expire\": 4102412400,\"name\": \"srv05.audio-relay.example\"},{\"expire\": 4102412400,\"name\": \"srv06.audio-relay.example\"},{\"expire\": 4102412400,\"name\": \"srv07.audio-relay.example\"},{\"expire\": 4102412400,\"name\": \"srv08.audio-relay.example\"},{\"expire\": 4102412400,\"name\": \"srv09.audio-relay.example\"},{\"expire\": 4102412400,\"name\": \"srv10.audio-relay.example\"}]}";
			// Same file name that RemoveServerDataTask deletes under flag 0x1; DiffServerList is
			// added only when the file has content.
			final String diffServerList = FileUtils.readFileAsString(helper.context, "server_list.json");

			final JSONObject serverList = new JSONObject();
			serverList.put("DefaultServerList", new JSONObject(idrHosts));
			if (!TextUtils.isEmpty(diffServerList)) {
				serverList.put("DiffServerList", new JSONObject(diffServerList));
			}

			activation.put("ServerList", serverList);
			activation.put("GetServerListTime", (SoundPreferences.getServerListTimestamp(helper.context) / 1000L));
			activation.put("RequestServerListTime", (appData.validUntil / 1000L));
			activation.put("RequestServerListResult", appData.validUntilFlags);

			// The client list is read twice, once to test for content and once to parse, and
			// ClientList is omitted when it is empty.
			if (!TextUtils.isEmpty(ClientConfigLoader.readClientListJson(helper.context))) {
				activation.put("ClientList", new JSONObject(ClientConfigLoader.readClientListJson(helper.context)));
			}
			activation.put("GetClientListTime", ServiceStatusReporter.parseHttpDate(SoundPreferences.getVerifyClientJsonTimestamp(helper.context)));
			activation.put("RequestClientListTime", (appData.serialTime / 1000L));
			activation.put("RequestClientListResult", appData.serialFlags);
			activation.put("ClientListSerialNumber", SoundPreferences.getVerifiedClientSerialNumber(helper.context));
			activation.put("VerifyResult", ServerListUpdater.checkClientModel(helper.context));

			final JSONObject stateJson = helper.getStatusJson();

			final JSONObject received = new JSONObject();

			// Each Received group is added only when its source is non-null, so with no recording,
			// tag or lookup yet the Received object stays empty.
			final ServiceState startState = helper.monitor.lastState;
			if (startState != null) {
				received.put("StartRecordingTime", startState.getTimestamp());
				received.put("StartRecordingResult", startState.getCode());
			}

			final ServiceState tagState = helper.monitor.prevState;
			if (tagState != null) {
				received.put("TagReceivedId", tagState.getCode());
				received.put("TagReceivedTime", tagState.getTimestamp());
			}

			final ResolveRecord contentInfoRecord = helper.monitor.lastResolve;
			if (contentInfoRecord != null) {
				received.put("GetContentInfoTime", contentInfoRecord.timestamp);

				final ApiResult response = contentInfoRecord.response;
				if (response != null) {
					received.put("GetContentInfoId", response.getResultCode());
					// GetContentInfoResult is the error's code, or 0 when the response carries no
					// error.
					received.put("GetContentInfoResult", response.getError() != null ? response.getError().getCode() : 0);
				}
			}

			final JSONArray history = helper.getCacheEntriesJson();

			final int statusId = id;
			final JSONObject status = new JSONObject();
			status.put("ID", statusId);
			status.put("Environment", environment);
			status.put("Settings", settings);
			status.put("Activation", activation);
			status.put("State", stateJson);
			status.put("Received", received);
			status.put("History", history);

			// Reached only when every put and parse succeeded; a JSONException at any step, a
			// malformed stored server or client list included, skips this line and compute returns
			// null.
			ret = status.toString();

		} catch (final JSONException e) {
		}

		ThreadLog.describeWithThread("InfosoundServiceTaskManager");
		String logStr2 = "execute ret : " + ret;

		return ret;
	}

	@Override
	public final String execute() {
		// Hands compute to executeSync and returns its string unchanged.
		return this.executeSync();
	}
}
