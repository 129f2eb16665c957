/*
 * Turns service commands into InfosoundServiceTask objects and runs them, and holds the shared
 * state and helper routines those tasks call back into. executeCommand asks createTask for the
 * task that matches a ServiceRequestType, casting the varargs by position, and returns whatever
 * that task's execute yields. Running tasks can be registered in taskList and found again by type
 * and arguments, and every access to that list in this class happens under the list's own monitor.
 * Static helpers act on a passed-in manager: they refresh a package's server list and server
 * token, handle a decoded sound frame by looking up and storing content history and notifying the
 * listener according to a mode, and report deletions. The remaining methods rebuild stored
 * ContentItem lists into ItemInfo and typed message objects wrapped in ApiResult, and choose the
 * package names that receive notifications.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.error.ServerConnectError;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.api.message.BaseMessage;
import com.dalratix.android.infosound.service.api.message.CacheImportMessage;
import com.dalratix.android.infosound.service.api.message.GiftMessage;
import com.dalratix.android.infosound.service.api.message.ItemInfo;
import com.dalratix.android.infosound.service.api.message.MounterElement;
import com.dalratix.android.infosound.service.api.message.PageMessage;
import com.dalratix.android.infosound.service.api.message.PrefetchMessage;
import com.dalratix.android.infosound.service.api.message.PreviewMessage;
import com.dalratix.android.infosound.service.api.message.RelationMessage;
import com.dalratix.android.infosound.service.api.message.StampBookMessage;
import com.dalratix.android.infosound.service.api.message.StampElement;
import com.dalratix.android.infosound.service.api.message.StampMessage;
import com.dalratix.android.infosound.service.api.message.UrlMessage;
import com.dalratix.android.infosound.service.codec.SecretDecoder;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.model.AssociationEntry;
import com.dalratix.android.infosound.service.model.BaseItem;
import com.dalratix.android.infosound.service.model.ChannelInfo;
import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.ExtensionInfo;
import com.dalratix.android.infosound.service.model.GiftInfo;
import com.dalratix.android.infosound.service.model.ImageInfo;
import com.dalratix.android.infosound.service.model.CompletionStampInfo;
import com.dalratix.android.infosound.service.model.RawReferenceInfo;
import com.dalratix.android.infosound.service.model.ReceiveConfig;
import com.dalratix.android.infosound.service.model.ReferenceInfo;
import com.dalratix.android.infosound.service.model.StampInfo;
import com.dalratix.android.infosound.service.model.StampListInfo;
import com.dalratix.android.infosound.service.decode.RecordWorker;
import com.dalratix.android.infosound.service.decode.DecoderWorker;
import com.dalratix.android.infosound.service.serverlist.ServerConfig;
import com.dalratix.android.infosound.service.serverlist.ServerListUpdater;
import com.dalratix.android.infosound.service.util.AppInfo;
import com.dalratix.android.infosound.service.util.HttpUtils;
import com.dalratix.android.infosound.service.util.Crypto;
import com.dalratix.android.infosound.service.util.DeviceIdStore;
import com.dalratix.android.infosound.service.util.JsonUtils;
import com.dalratix.android.infosound.service.util.SoundPreferences;
import com.dalratix.android.infosound.service.util.ThreadLog;
import com.dalratix.keyutil.AddressCipher;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Central object handed to every task and listener. All collaborators are built from one Context
 * in the constructor, so any code holding a manager reaches the same stores, network updater and
 * listener.
 */
public final class ServiceTaskManager
{
	/**
	 * Tag passed to ThreadLog.d for this class's own steps.
	 */
	private static final String TAG = "InfosoundServiceTaskManager";
	/**
	 * Tag used around steps that reach into ApplicationManager or its store, so those log entries
	 * can be told apart.
	 */
	private static final String WRAPPER_TAG = "InfosoundServiceTaskManager.ApplicationManagerWrapper";

	/**
	 * Shared with every collaborator built below; also used directly for the device id and for
	 * SoundPreferences.
	 */
	Context context;
	
	/**
	 * Source of per-package data: user agent, provider code, solution server list, scramble
	 * checks, raw-id and history flags, and the store read by updateServerToken and
	 * getKeyForApplication.
	 */
	ApplicationManager applicationManager;
	
	/**
	 * Performs server list updates and server token fetches; its md5Checker also picks the host in
	 * getServerConfig.
	 */
	ServerListUpdater networkManager;
	
	/**
	 * Content history store keyed by unique id and sound type, or by content id; onDecodeCommon
	 * and saveContentData read and write through it.
	 */
	ContentManagerWrapper contentStore;
	
	/**
	 * Supplied by the caller rather than created here; onDecodeCommon replaces its prevState on
	 * each handled frame.
	 */
	ServiceStateManager statusHolder;
	
	//InfosoundServiceTask関連
	List taskList = new ArrayList();

	//スレッドプール
	ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Like executor, a cached pool: it starts threads on demand and reuses idle ones, so neither
	 * pool caps concurrency.
	 */
	ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
	
	RequestExecutor tokenHolder;
	
	/**
	 * Listener for the RecordWorker; it holds this manager so recording events can reach the
	 * shared state.
	 */
	RecordStateListener cacheCallback;
	/**
	 * Listener for the DecoderWorker, also holding this manager.
	 */
	DecodeStatusListenerImpl requestCallback;
	
	RecordWorker contentDataCache;
	
	DecoderWorker requestQueue;
	
	ServiceCallback listener;
	
	/**
	 * Package-visible monitor; the methods in this class lock taskList instead of this object.
	 */
	Object lock = new Object();
	
	/**
	 * A second package-visible monitor, separate from lock; the methods here do not take it.
	 */
	Object taskLock = new Object();
	
	// コンストラクタ
	public ServiceTaskManager(Context context, ServiceStateManager stat)
	{
		// Context and state holder are stored first because the collaborators created below are
		// built from this.context.
		this.context = context;
		this.statusHolder = stat;
		
		applicationManager = new ApplicationManager(this.context);
		networkManager = new ServerListUpdater(this.context);
		contentStore = new ContentManagerWrapper(this.context);
		tokenHolder = new RequestExecutor();
		// Each listener is created before the worker that receives it, since RecordWorker and
		// DecoderWorker take their listener at construction; swapping these pairs would hand null
		// to the worker.
		cacheCallback = new RecordStateListener(this);
		contentDataCache = new RecordWorker(cacheCallback);
		requestCallback = new DecodeStatusListenerImpl(this);
		requestQueue = new DecoderWorker(requestCallback);
	}

	/**
	 * Instance initializers run before the constructor body, so this Handler binds to the Looper
	 * of the thread that creates the manager; on Android that thread must already have a Looper or
	 * construction fails.
	 */
	Handler handler = new Handler();
	
	//ServiceThread関連
	public final InfosoundServiceTask searchCommandTask(final ServiceRequestType type)
	{
		InfosoundServiceTask task = null;
		ThreadLog.d(TAG);
		String log = "searchCommandTask 1 sta: " + type;
		synchronized (taskList)
		{
			ThreadLog.d(TAG);
			Iterator it = taskList.iterator();
			while (it.hasNext())
			{
				InfosoundServiceTask temp = (InfosoundServiceTask)it.next();
				if (temp.getType() == type)
				{
					task = temp;
					break;
				}
			}
		}
		ThreadLog.d(TAG);
		log = "searchCommandTask 1 end ret:" + task;
		return task;
	}

	/**
	 * Same scan as searchCommandTask, but a task of the right type also has to accept the
	 * arguments through its matches method; the first task that passes both checks is returned,
	 * otherwise null.
	 */
	public final InfosoundServiceTask searchCommandTaskWithArgs(final ServiceRequestType type, final Object... arg)
	{
		InfosoundServiceTask task = null;
		ThreadLog.d(TAG);
		String log = "searchCommandTask 2 sta:" + type + " / " + joinArray(arg);
		synchronized (taskList)
		{
			ThreadLog.d(TAG);
			Iterator it = taskList.iterator();
			
			while (it.hasNext())
			{
				final InfosoundServiceTask temp = (InfosoundServiceTask) it.next();
				if (temp.getType() == type)
				{
					if (temp.matches(arg))
					{
						task = temp;
						break;
					}
				}
			}
		}
		ThreadLog.d(TAG);
		log = "searchCommandTask 2 end ret:" + task;
		return task;
	}

	/**
	 * Builds a fresh task and runs it on the calling thread of this method. When createTask has no
	 * case for the type it returns null, and then nothing runs and null is returned; the result's
	 * real type depends on the task class.
	 */
	public final Object executeCommand(final ServiceRequestType type, final String requester, final Object... args)
	{
		Object ret = null;
		ThreadLog.d(TAG);
		String log = "execute : " + type + " / " + requester + " / " + joinArray(args);
		
		final InfosoundServiceTask task = createTask(type, requester, args);
		
		if (task != null)
		{
			ret = task.execute();
		}
		ThreadLog.d(TAG);
		log = "execute ret : " + ret + " | " + type + " / " + requester + " / " + joinArray(args);
		return ret;
	}

	//
	// ServiceTask ファクトリ
	//
	private InfosoundServiceTask createTask(final ServiceRequestType type, final String requester, final Object... args)
	{
		InfosoundServiceTask ret = null;
		ThreadLog.d(TAG);
		String log = "createTask : " + type + " / " + requester + " / " + joinArray(args);
		
		// Wall-clock time of task creation, stored with the requester in CommandRequestInfo.
		final long startTime = System.currentTimeMillis();
		
		final CommandRequestInfo info = new CommandRequestInfo(requester, startTime);
		
		// There is no default branch, so a request type not listed here leaves ret null.
		switch(type)
		{
		case TYPE_ACTIVATE:
			ret = new OnCallTask(this, this.context, info, (byte[]) args[0], (Integer) args[1], (String) args[2]);
			break;
		case TYPE_REQUEST_ACTIVATE:
			ret = new RequestActivateTask(this, this.context, info, (byte[]) args[0], (Integer) args[1], (String) args[2]);
			break;
		case TYPE_CANCEL_REQUEST_ACTIVATE:
			ret = new CancelRequestActivateTask(this, this.context, info);
			break;
		case TYPE_SET_APPINFO:
			ret = new SetAppInfoTask(this, this.context, info, (String) args[0], (String) args[1], (String) args[2]);
			break;
		case TYPE_START_RECORDING:
			ret = new StartRecordingTask(this, this.context, info, (Integer) args[0], (Integer) args[1]);
			break;
		case TYPE_STOP_RECORDING:
			ret = new StopRecordingTask(this, this.context, info);
			break;
		case TYPE_FORCE_STOP_RECORDING:
			ret = new ForceStopRecordingTask(this, this.context, info);
			break;
		case TYPE_START_DETECTDATA:
			ret = new StartDetectDataTask(this, this.context, info, (Integer) args[0], (Integer) args[1]);
			break;
		case TYPE_REQUEST_DETECTDATA_BYTE:
			ret = new SendDetectDataBytesTask(this, this.context, info, (byte[]) args[0]);
			break;
		case TYPE_REQUEST_DETECTDATA_CHAR:
			ret = new SendDetectDataCharsTask(this, this.context, info, (char[]) args[0]);
			break;
		case TYPE_REQUEST_DETECTDATA_INT:
			ret = new SendDetectDataIntsTask(this, this.context, info, (int[])args[0]);
			break;
		case TYPE_REQUEST_DETECTDATA_FLOAT:
			ret = new SendDetectDataFloatsTask(this, this.context, info, (float[]) args[0]);
			break;
		case TYPE_GET_REQUESTEDDETECTDATASIZE:
			ret = new GetRequestedDetectDataSizeTask(this, this.context, info);
			break;
		case TYPE_STOP_DETECTDATA:
			ret = new StopDetectDataTask(this, this.context, info);
			break;
		case TYPE_GET_CONTENTLIST:
			ret = new GetContentListTask(this, this.context, info, (String) args[0]);
			break;
		case TYPE_GET_CONTENTLIST_WITH_TYPE:
			// Same task class as TYPE_GET_CONTENTLIST, but the List cast selects the other
			// constructor.
			ret = new GetContentListTask(this, this.context, info, (List) args[0]);
			break;
		case TYPE_GET_CONTENTINFO:
			ret = new GetContentInfoTask(this, this.context, info, (Integer) args[0], (Integer) args[1]);
			break;
		case TYPE_GET_CONTENTINFO_WITH_UNIQUE_ID:
			// The three-argument form with two Strings and an Integer picks the unique-id
			// constructor instead of the two-integer one above.
			ret = new GetContentInfoTask(this, this.context, info, (String) args[0], (String) args[1], (Integer) args[2]);
			break;
		case TYPE_REQUEST_GET_CONTENTINFO:
			ret = new GetContentInfoTask2(this, this.context, info, (Integer) args[0], (Integer) args[1]);
			break;
		case TYPE_REQUEST_GET_CONTENTINFO_WITH_UNIQUE_ID:
			ret = new GetContentInfoTask2(this, this.context, info, (String) args[0], (String) args[1], (Integer) args[2]);
			break;
		case TYPE_CANCEL_REQUEST_GET_CONTENTINFO:
			ret = new CancelContentInfoTask(this, this.context, info, (Integer) args[0]);
			break;
		case TYPE_CANCEL_REQUEST_GET_CONTENTINFO_WITH_UNIQUE_ID:
			ret = new CancelContentInfoTask(this, this.context, info, (String) args[0], (String) args[1]);
			break;
		case TYPE_REMOVE_CONTENT:
			ret = new RemoveContentTask(this, this.context, info, (Integer) args[0]);
			break;
		case TYPE_REMOVE_ALLCONTENT:
			ret = new RemoveAllContentTask(this, this.context, info);
			break;
		case TYPE_UPDATE_SERVERLIST:
			ret = new UpdateServerListTask(this, this.context, info);
			break;
		case TYPE_CANCEL_UPDATE_SERVERLIST:
			ret = new CancelUpdateServerListTask(this, this.context, info);
			break;
		case TYPE_GET_LAST_SERVERLIST_UPDATED_TIME:
			ret = new GetLastServerlistUpdatedTimeTask(this, this.context, info);
			break;
		case TYPE_USE_SIGNAL_INTENSITY:
			ret = new UseSignalIntensityTask(this, this.context, info, (Boolean) args[0]);
			break;
		case TYPE_GET_SIGNAL_INTENSITY:
			ret = new GetSignalIntensityTask(this, this.context, info);
			break;
		case TYPE_UNINSTALL_APP:
			ret = new UninstallAppTask(this, this.context, info, (Integer) args[0]);
			break;
		case TYPE_GET_ACTIVATION_ERROR:
			ret = new GetActivationErrorTask(this, this.context, info);
			break;
		case TYPE_GET_SERVICE_QUERY_CACHE_SIZE:
			ret = new GetServiceQueryCacheSizeTask(this, this.context, info);
			break;
		case TYPE_SET_SERVICE_QUERY_CACHE_SIZE:
			ret = new SetServiceQueryCacheSizeTask(this, this.context, info, (Integer)args[0]);
			break;
		case TYPE_GET_CONTENT_QUERY_CACHE_SIZE:
			ret = new GetContentQueryCacheSizeTask(this, this.context, info);
			break;
		case TYPE_SET_CONTENT_QUERY_CACHE_SIZE:
			ret = new SetContentQueryCacheSizeTask(this, this.context, info, (Integer)args[0]);
			break;
		case TYPE_START_IMPORT_CACHE:
			ret = new StartImportCacheTask(this, this.context, info, (Integer)args[0]);
			break;
		case TYPE_CANCEL_IMPORT_CACHE:
			ret = new CancelImportCacheTask(this, this.context, info, (Integer)args[0]);
			break;
		case TYPE_REMOVE_ALL_QUERY_CACHE:
			ret = new RemoveAllQueryCacheTask(this, this.context, info);
			break;
		case TYPE_GET_CLIENT_LIST_SERIAL_NUMBER:
			ret = new GetClientListSerialNumberTask(this, this.context, info);
			break;
		case TYPE_VERIFY_CLIENT:
			ret = new VerifyClientTask(this, this.context, info, (Boolean)args[0], (String)args[1]);
			break;
		case TYPE_SET_DECODER_TYPE:
			ret = new SetDecoderTypeTask(this, this.context, info, (Integer)args[0]);
			break;
		case TYPE_SET_CARRIER_FREQ:
			ret = new SetCarrierFreqTask(this, this.context, info, (Integer)args[0]);
			break;
		case TYPE_UPDATE_SERVERTOKEN:
			ret = new UpdateServerTokenTask(this, this.context, info);
			break;
		case TYPE_CANCEL_UPDATE_SERVERTOKEN:
			ret = new UpdateServerTokenCancelTask(this, this.context, info);
			break;
		case TYPE_GET_SERVER_TOKEN_SERIAL_NUMBER:
			ret = new GetServerTokenSerialNumberTask(this, this.context, info);
			break;
		case TYPE_GET_TIME_SHIFT:
			ret = new GetTimeShiftTask(this, this.context, info, (Integer)args[0]);
			break;
		case TYPE_GET_SCRAMBLE_TYPE:
			ret = new GetScrambleTypeTask(this, this.context, info, (Integer)args[0]);
			break;
		case TYPE_SET_CONNECTION_TIMEOUT:
			ret = new SetConnectionTimeoutTask(this, this.context, info, (Double)args[0]);
			break;
		case TYPE_GET_CONNECTION_TIMEOUT:
			ret = new GetConnectionTimeoutTask(this, this.context, info);
			break;
		case TYPE_GET_SERVICE_STATUS:
			ret = new GetServiceStatusTask(this, this.context, info, (Integer)args[0]);
			break;
		case TYPE_REMOVE_SERVER_DATA:
			ret = new RemoveServerDataTask(this, this.context, info, (Integer)args[0]);
			break;
		}
		
		ThreadLog.d(TAG);
		log = "createTask ret : " + ret;
		return ret;
	}

	/**
	 * Builds the client id from the device id, the package's user agent and provider code, asks
	 * networkManager to update the server list from the server chosen for this package, and
	 * records the current time and the result code in the client list info. The network result is
	 * returned unchanged, so callers see its codes directly.
	 */
	static int requestVerification(ServiceTaskManager manager, String packageName, int mode)
	{
		String applicationId = manager.applicationManager.getUserAgent(packageName);
		String applicationKey = manager.applicationManager.getProviderCode(packageName);
		String clientId = HttpUtils.buildUserAgent(DeviceIdStore.getDeviceId3(manager.context), applicationId, applicationKey);
		int result = manager.networkManager.updateServerList(mode, manager.getServerConfig(packageName), clientId);
		manager.applicationManager.updateClientListInfo(packageName, System.currentTimeMillis(), result);
		return result;
	}

	/**
	 * Fetches a server token for a package and stores it. Return codes as produced here: 0 on
	 * success; 1 when the token secret or provider code is empty, when the fetch returns null, or
	 * when the store reports 0; 3 when the response cannot be decrypted even after the retry, or
	 * when the store reports -1. With notify set and a listener present, the same code is sent to
	 * notifyMessage, except on the early return at the end, which does not notify.
	 */
	static int updateServerToken(ServiceTaskManager manager, String packageName, boolean notify, int mode)
	{
		// Never reassigned, so the success path returns 0.
		int result = 0;
		String modified = null;
		String applicationKey = manager.applicationManager.getProviderCode(packageName);
		ApplicationManager wrapper = manager.applicationManager;
		ThreadLog.d(WRAPPER_TAG);
		String log = "getServerTokenSecret : " + packageName;
		// The secret is read from the ServerTokenSecret key of providerConfig; an unknown package
		// or a missing providerConfig leaves it null.
		ServiceInfo appData = wrapper.store.getFilteredPackage(packageName);
		String tokenSecret;
		if (appData != null)
		{
			if (appData.providerConfig != null)
			{
				tokenSecret = JsonUtils.getString(appData.providerConfig, "ServerTokenSecret", null);
			}
			else
			{
				tokenSecret = null;
			}
		}
		else
		{
			tokenSecret = null;
		}
		// Both values are required; without them nothing is fetched and 1 is returned.
		if (!TextUtils.isEmpty(tokenSecret) && !TextUtils.isEmpty(applicationKey))
		{
			StringBuilder builder = new StringBuilder();
			ThreadLog.d(WRAPPER_TAG);
			log = "getServerTokenModified : " + packageName;
			// The package data is read again, and its browserConfig, when present, seeds the
			// builder that is passed to fetchServerToken and later stored with the token.
			ServiceInfo modifiedData = wrapper.store.getFilteredPackage(packageName);
			if (modifiedData != null)
			{
				modified = modifiedData.browserConfig;
			}
			if (modified != null)
			{
				builder.append(modified);
			}
			String applicationId = manager.applicationManager.getUserAgent(packageName);
			String clientId = HttpUtils.buildUserAgent(DeviceIdStore.getDeviceId3(manager.context), applicationId, applicationKey);
			int retry = 0;
			byte[] response;
			String token;
			// Runs at most twice. Example: the first response decrypts to an empty string, so
			// retry becomes 1 and the builder is emptied; if the second response also fails to
			// decrypt, the listener gets 3 and 3 is returned. A null response on either pass
			// returns 1 at once.
			while (true)
			{
				response = manager.networkManager.fetchServerToken(applicationKey, manager.getServerConfig(packageName), clientId, builder, mode);
				if (response == null)
				{
					if (notify && manager.listener != null)
					{
						manager.listener.notifyMessage(1, packageName);
					}
					return 1;
				}
				// The stored secret is decoded into key bytes first; decryptToken yields null for
				// responses shorter than 16 bytes or when decryption throws one of the exceptions
				// it catches, and TextUtils.isEmpty treats that null as a failure.
				token = decryptToken(SecretDecoder.decode(tokenSecret), response);
				if (!TextUtils.isEmpty(token))
				{
					break;
				}
				// 復号できない場合は、更新日時なしで1回だけ再要求する
				if (retry == 0)
				{
					builder = new StringBuilder();
					retry++;
					continue;
				}
				if (notify && manager.listener != null)
				{
					manager.listener.notifyMessage(3, packageName);
				}
				return 3;
			}
			// The builder text saved here is the one used by the successful fetch: the seeded text
			// on the first pass, or empty after a retry.
			int saved = manager.applicationManager.updateServerToken(packageName, token, builder.toString(), response);
			if (saved == -1)
			{
				if (notify && manager.listener != null)
				{
					manager.listener.notifyMessage(3, packageName);
				}
				return 3;
			}
			if (saved == 0)
			{
				if (notify && manager.listener != null)
				{
					manager.listener.notifyMessage(1, packageName);
				}
				return 1;
			}
			// The success time is stored only on this path, after the token has been saved.
			SoundPreferences.setServerTokenLastUpdateSuccessTime(manager.context, System.currentTimeMillis());
			if (notify && manager.listener != null)
			{
				manager.listener.notifyMessage(0, packageName);
			}
			return result;
		}
		return 1;
	}

	//登録完了コンテンツ通知(すべての登録コンテンツ通知)
	private void notifyContentAddedWithPayLoad(final EncryptedPayload payload)
	{
		ThreadLog.d(TAG);
		String log = "notifyContentAddedWithPayLoad : " + payload;
		final List changedIds = getAssignablePackageNames(payload.rawData);
		if (listener != null)
		{
			ThreadLog.d(TAG);
			log = "notifyContentAddedWithPayLoad : onContentAdded : " + joinToString(changedIds);
			listener.notifyData(payload.encryptedData != null ? payload.encryptedData : payload.getData(), changedIds);
		}
	}

	/**
	 * Callers pass a content id as type and an update state as resultCode; the package list comes
	 * from getBindOrAssignablePackageNames for that id and may be null.
	 */
	private void notifyContentUpdated(final int type, final int resultCode)
	{
		ThreadLog.d(TAG);
		String log = "notifyContentUpdated : " + type + " / " + resultCode;
		final List changedIds = getBindOrAssignablePackageNames(type);
		if (listener != null)
		{
			ThreadLog.d(TAG);
			log = "notifyContentUpdated : onContentUpdated : " + joinToString(changedIds);
			listener.notifyHistory(type, resultCode, changedIds);
		}
	}

	/**
	 * Deletes the package's application data from the store; the boolean result is only logged, so
	 * callers cannot tell whether anything was removed.
	 */
	static void unActivate(ServiceTaskManager manager, String packageName)
	{
		ThreadLog.d(TAG);
		String log = "unActivate : " + packageName;
		ApplicationManager wrapper = manager.applicationManager;
		ThreadLog.d(WRAPPER_TAG);
		log = "deleteApplicationData : " + packageName;
		boolean deleted = wrapper.store.deleteApplicationData2(packageName);
		ThreadLog.d(WRAPPER_TAG);
		log = "deleteApplicationData ret : " + deleted;
		ThreadLog.d(TAG);
	}

	/**
	 * Returns true exactly when deletedIds is non-empty, whether or not a listener is set. The ids
	 * must be Integer objects, since toIntArray unboxes each element.
	 */
	static boolean notifyContentDeleted(ServiceTaskManager manager, List deletedIds, List packageNames)
	{
		ThreadLog.d(TAG);
		String log = "notifyContentDeleted : " + joinToString(deletedIds) + " / " + joinToString(packageNames);
		boolean deleted;
		if (deletedIds != null && deletedIds.size() > 0)
		{
			deleted = true;
		}
		else
		{
			deleted = false;
		}
		if (deleted)
		{
			int[] ids = toIntArray(deletedIds);
			if (manager.listener != null)
			{
				ThreadLog.d(TAG);
				manager.listener.notifyIds(ids, packageNames);
			}
		}
		return deleted;
	}

	/**
	 * Handles one decoded frame. It returns false only when the content has no enabled history
	 * record and the owning package allows neither raw ids nor history; otherwise it updates or
	 * stores history, sets prevState, notifies according to mode (1 to 4, others notify nothing)
	 * and returns true.
	 */
	static boolean onDecodeCommon(ServiceTaskManager manager, byte[] data, String packageName, int mode)
	{
		ThreadLog.d(TAG);
		String log = "onDecodeCommon : " + AddressCipher.toHexString(data) + " / " + packageName + " / " + mode;
		EncryptedPayload payload = new EncryptedPayload(data, null, null, true);
		ThreadLog.d(TAG);
		log = "onDecodeCommon : detected sound  : " + payload.text + " / " + payload.code;
		// Scrambled frames are re-encrypted with their scramble type before lookup, so getText()
		// and code reflect that form in every lookup below.
		if (manager.applicationManager.isScrambled(payload))
		{
			payload.encrypt(manager.applicationManager.getScrambleType(payload));
		}
		ReceiveConfig detected = manager.contentStore.getHistory(payload.getText(), payload.code);
		ThreadLog.d(TAG);
		log = "onDecodeCommon : Detected sound ContetData : " + detected;
		int registered = 0;
		int latestState = 2;
		boolean alreadyLatest;
		boolean rawIdEnabled;
		int updateState;
		boolean historyEnabled;
		// Known content. alreadyLatest is read before updateModified so it reflects the state
		// before this detection; updateState is 1 when the content was not latest and 2 when it
		// was. rawIdEnabled is false and historyEnabled true on this branch.
		if (detected != null && detected.enabled)
		{
			ThreadLog.d(TAG);
			registered = 1;
			alreadyLatest = manager.contentStore.isLatest(payload.getText(), payload.code);
			ThreadLog.d(TAG);
			log = "onDecodeCommon : Detected sound alreadyLatest = " + alreadyLatest;
			updateState = !alreadyLatest ? 1 : latestState;
			manager.contentStore.updateModified(payload);
			rawIdEnabled = false;
			historyEnabled = true;
		}
		else
		{
			ThreadLog.d(TAG);
			alreadyLatest = false;
			updateState = 1;
			ApplicationManager wrapper = manager.applicationManager;
			ThreadLog.d(WRAPPER_TAG);
			log = "isEnableRawID : " + payload;
			// Raw ids take priority: history is consulted only when raw ids are off, so at most
			// one of the two flags is true on this branch.
			rawIdEnabled = ApplicationManager.isRawIdEnabled(wrapper.getApplicationData(payload.rawData), payload);
			ThreadLog.d(WRAPPER_TAG);
			log = "isEnableRawID ret : " + rawIdEnabled;
			if (rawIdEnabled)
			{
				historyEnabled = false;
			}
			else
			{
				ApplicationManager historyWrapper = manager.applicationManager;
				ThreadLog.d(WRAPPER_TAG);
				log = "isEnableHistory : " + payload;
				historyEnabled = ApplicationManager.isHistoryEnabled(historyWrapper.getApplicationData(payload.rawData), payload);
				ThreadLog.d(WRAPPER_TAG);
				log = "isEnableHistory ret : " + historyEnabled;
			}
			if (!rawIdEnabled && !historyEnabled)
			{
				ThreadLog.d(TAG);
				return false;
			}
			if (historyEnabled)
			{
				// The payload's encrypted flag and encryption type are kept in enabled and
				// retryCount; convertToContentInfo later derives its error code from those two
				// fields.
				ContentItem item = new ContentItem();
				item.itemId = payload.getText();
				item.itemType = payload.code;
				item.data = payload.rawData;
				item.enabled = payload.encrypted;
				item.retryCount = payload.encryptionType;
				ArrayList list = new ArrayList();
				list.add(item);
				// Forced registration with -1 as the history limit; the boolean result is not
				// checked.
				manager.saveContentData(list, true, -1);
			}
		}
		// latest and the content id are read after the update or save above, so a newly saved item
		// is already visible; contentId stays -1 when no history record exists.
		boolean latest = manager.contentStore.isLatest(payload.getText(), payload.code);
		String uniqueId = payload.getText();
		int soundType = payload.code;
		ReceiveConfig config = manager.contentStore.getHistory(uniqueId, soundType);
		int contentId = -1;
		if (config != null)
		{
			contentId = config.id;
		}
		// Replaced on every path that gets this far, before any notification is sent.
		manager.statusHolder.prevState = new ResolveStartState(contentId);
		// switch を break で抜けた場合のみ onContentAdded を通知する
		notify:
		{
			// A plain break happens in three places: mode 2 when the content was not latest, is
			// unregistered and has history; mode 3 when it is unregistered with history; mode 4
			// when it is unregistered with history and its current info changed. Example: mode 3,
			// no history record, raw ids off, history on: registered is 0 and rawIdEnabled false,
			// so the plain break reaches the onContentAdded block.
			switch (mode)
			{
			case 1:
				// Only when this detection made the content latest and history is on; the result
				// for contentId with 2 as the second argument is passed through
				// notifyContentInfoResult without filtering.
				if (!alreadyLatest && latest && historyEnabled)
				{
					manager.notifyContentInfoResult(manager.requestContentInfo(contentId, 2, packageName), false);
				}
				break notify;
			case 2:
				// Once the content was already latest, mode 2 sends nothing at all.
				if (!alreadyLatest)
				{
					if (registered != 0)
					{
						if (latest)
						{
							manager.notifyContentUpdated(contentId, updateState);
						}
					}
					else if (rawIdEnabled)
					{
						manager.notifyContentAddedWithPayLoad(payload);
					}
					else if (historyEnabled)
					{
						break;
					}
				}
				break notify;
			case 3:
				// Unlike mode 2, mode 3 ignores alreadyLatest and notifies on every detection.
				if (registered != 0)
				{
					manager.notifyContentUpdated(contentId, updateState);
					break notify;
				}
				if (rawIdEnabled)
				{
					manager.notifyContentAddedWithPayLoad(payload);
					break notify;
				}
				if (historyEnabled)
				{
					break;
				}
				break notify;
			case 4:
				// Requests with 1 and with 2 as the second argument are compared. The content
				// counts as changed when there is no earlier info, when either creation date is
				// null, or when the two dates differ. Nothing happens when the current info or its
				// owner is null, or when it both uses cache and is urgent.
				if (historyEnabled)
				{
					ItemInfo previous = manager.requestContentInfo(contentId, 1, packageName).getData();
					ItemInfo current = manager.requestContentInfo(contentId, 2, packageName).getData();
					if (current != null)
					{
						BaseMessage message = current.getOwner();
						if (message != null && (!current.isUseCache() || !message.isUrgent()))
						{
							int changed = 0;
							if (previous == null)
							{
								changed = 1;
							}
							else if (previous.getCreatedAt() != null && current.getCreatedAt() != null)
							{
								if (!previous.getCreatedAt().equals(current.getCreatedAt()))
								{
									changed = 1;
								}
							}
							else
							{
								changed = 1;
							}
							if (changed != 0)
							{
								if (registered == 0)
								{
									break;
								}
								manager.notifyContentUpdated(contentId, updateState);
							}
						}
					}
				}
				break notify;
			default:
				break notify;
			}
			// Reached only through a plain break in the switch; the package list comes from the
			// frame's raw data and the listener receives the content id with it.
			ThreadLog.d(TAG);
			log = "notifyContentAdded : " + contentId + " / " + payload;
			List list = manager.getAssignablePackageNames(payload.rawData);
			if (manager.listener != null)
			{
				ThreadLog.d(TAG);
				log = "notifyContentAdded : onContentAdded : " + joinToString(list);
				manager.listener.notifyIdList(contentId, list);
			}
		}
		ThreadLog.d(TAG);
		return true;
	}

	/**
	 * False when either argument is null; otherwise a linear equals check, with each element cast
	 * to String.
	 */
	static boolean isStringContains(String value, List list)
	{
		boolean contains = false;
		ThreadLog.d(TAG);
		String log = "isStringContains : " + value + " / " + list;
		if (value != null && list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (((String) list.get(i)).equals(value))
				{
					contains = true;
					break;
				}
			}
		}
		ThreadLog.d(TAG);
		log = "isStringContains ret : " + contains;
		return contains;
	}

	//登録完了コンテンツ通知(特定サービスIDコンテンツ)
	final void notifyContentInfoResult(final ApiResult result, final boolean isFilterType)
	{
		ThreadLog.d(TAG);
		String log = "notifyContentInfoResult : " + result;
		if (result != null)
		{
			String id = getBindedPackageName(result.getResultCode());
			final List changedIds = getBindOrAssignablePackageNames(result.getResultCode());
			if (isFilterType)
			{
				final List filteredHistoryIds = contentStore.getContentFilteredHistoryIds(result.getResultCode());
				if (filteredHistoryIds == null)
				{
					id = result.getToken();
				}
			}
			if (listener != null)
			{
				ThreadLog.d(TAG);
				log = "notifyContentInfoResult : onSendContentInfo : " + id + " / " + joinToString(changedIds) + " / " + result;
				listener.notifyResult(id, changedIds, result);
			}
		}
	}
	
	/**
	 * Bound package of the history record with this id, or null when there is no record or its
	 * package name is empty.
	 */
	final String getBindedPackageName(final int ssType)
	{
		ThreadLog.d(TAG);
		String log = "getBindedPackageName : " + ssType;
		String bindedPackageName = getNonEmptyName(contentStore.getHistoryById(ssType));
		ThreadLog.d(TAG);
		log = "getBindedPackageName ret : " + bindedPackageName;
		return bindedPackageName;
	}

	/**
	 * Collapses a missing record, a null name and an empty name into null, so callers need one
	 * null check.
	 */
	private static String getNonEmptyName(final ReceiveConfig config)
	{
		if (config != null)
		{
			String packageName = config.packageName;
			if (packageName != null && packageName.length() != 0)
			{
				return packageName;
			}
		}
		return null;
	}
	
	/**
	 * Stores a list of items under a provider id derived from the first item, which must exist: an
	 * empty list throws on get(0). Provider resolution order: the package already bound to the
	 * item's unique id and type; else, with frame data, the package matched by frame and message
	 * type; else, with a non-empty unique id and code, the package matched by those and the type;
	 * otherwise null. Returns true only when setContent returns 1.
	 */
	final boolean saveContentData(final List list, final boolean isForceRegist, final int maxHistoryCount)
	{
		String serviceProviderId = null;
		boolean regist = false;
		ThreadLog.d(TAG);
		String log = "saveContentData : " + joinToString(list);
		if (list != null)
		{
			final ContentItem item = (ContentItem) list.get(0);
			final com.dalratix.android.infosound.service.model.ItemInfo contentInfo = item.extra;
			String type = null;
			if (contentInfo != null)
			{
				// The message type narrows both store lookups below; it is null when the item has
				// no extra.
				type = contentInfo.messageType;
			}
			String id = item.itemId;
			int soundType = item.itemType;
			ThreadLog.d(TAG);
			log = "getBindedPackageName : " + id + " / " + soundType;
			String bindedPackageName = getNonEmptyName(contentStore.getHistory(id, soundType));
			ThreadLog.d(TAG);
			log = "getBindedPackageName ret : " + bindedPackageName;
			if (bindedPackageName == null)
			{
				if (item.data != null)
				{
					ApplicationManager wrapper = this.applicationManager;
					byte[] frame = item.data;
					ThreadLog.d(WRAPPER_TAG);
					log = "getPackageNameFilteredFrameAndType : " + Arrays.toString(frame) + " / " + type;
					ThreadLog.d(WRAPPER_TAG);
					log = "getApplicationDataFilteredFrameAndType : " + Arrays.toString(frame) + " / " + type;
					ServiceInfo appData = wrapper.store.getFilteredFrame(frame, type);
					ThreadLog.d(WRAPPER_TAG);
					log = "getApplicationDataFilteredFrameAndType ret : " + appData;
					if (appData != null)
					{
						serviceProviderId = appData.assignCode;	// NG時返却値 null
					}
					else
					{
						ThreadLog.d(WRAPPER_TAG);
					}
					ThreadLog.d(WRAPPER_TAG);
					log = "getPackageNameFilteredFrameAndType ret : " + serviceProviderId;
				}
				else
				{
					if (
						(!TextUtils.isEmpty(item.itemId)) &&
						(contentInfo != null) &&
						(!TextUtils.isEmpty(contentInfo.code))
					)
					{
						ApplicationManager wrapper = this.applicationManager;
						String uniqueId = item.itemId;
						String serverUrl = contentInfo.code;
						ThreadLog.d(WRAPPER_TAG);
						log = "getPackageNameFilteredFrameAndType : " + uniqueId + " / " + serverUrl + " / " + type;
						ThreadLog.d(WRAPPER_TAG);
						log = "getApplicationDataFilteredFrameAndType : " + uniqueId + " / " + serverUrl + " / " + type;
						ServiceInfo appData = wrapper.store.getFilteredFrameByCode(uniqueId, serverUrl, type);
						ThreadLog.d(WRAPPER_TAG);
						log = "getApplicationDataFilteredFrameAndType ret : " + appData;
						if (appData != null)
						{
							serviceProviderId = appData.assignCode;
						}
						else
						{
							ThreadLog.d(WRAPPER_TAG);
						}
						ThreadLog.d(WRAPPER_TAG);
						log = "getPackageNameFilteredFrameAndType ret : " + serviceProviderId;
					}
					else
					{
						// This branch runs only when bindedPackageName is null, so the provider id
						// stays null here.
						serviceProviderId = bindedPackageName;
					}
				}
			}
			else
			{
				serviceProviderId = bindedPackageName;
			}
			regist = 1 == contentStore.setContent(
													list,
													serviceProviderId,
													isForceRegist,
													maxHistoryCount);
			ThreadLog.d(TAG);
			log = "saveContentData ret : " + regist;
		}
		else
		{
			ThreadLog.d(TAG);
		}
		return regist;
	}
	
	//概当アプライケーションパッケージ名リスト取得
	public final List getBindOrAssignablePackageNames(final int ssType)
	{
		List ret = null;
		ThreadLog.d(TAG);
		String log = "getBindOrAssinablePackageNames : " + ssType;
		//bind状態
		final String bind = getBindedPackageName(ssType);
		if (bind != null)
		{
			ret = new ArrayList();
			ret.add(bind);
		}
		else
		{
			ThreadLog.d(TAG);
			log = "hasDetailType : " + ssType;
			String detailType = null;
			boolean exist = false;
			final ReceiveConfig contentCategory = contentStore.getHistoryById(ssType);
			if	((contentCategory != null) && (! TextUtils.isEmpty(contentCategory.detailType)))
			{
				detailType = contentCategory.detailType;
			}
			if (detailType != null)
			{
				exist = true;
			}
			ThreadLog.d(TAG);
			log = "hasDetailType ret : " + exist;
			if (! exist)
			{
				ThreadLog.d(TAG);
				log = "getAssinablePackageNames : " + ssType;
				final List history = contentStore.getContentFilteredHistoryIds(ssType);
				if (history != null && history.size() != 0)
				{
					// Only the first history entry's frame is used, even when several entries
					// exist.
					final byte[] frame = ((ContentItem) history.get(0)).data;
					ThreadLog.d(TAG);
					log = "getAssinablePackageNames : " + Arrays.toString(frame) + " / " + true;
					ret = applicationManager.getPackageNames(frame,true);
					ThreadLog.d(TAG);
					log = "getAssinablePackageNames ret : " + joinToString(ret);
					ThreadLog.d(TAG);
					log = "getAssinablePackageNames ret : " + joinToString(ret);
				}
				ThreadLog.d(TAG);
				log = "getBindOrAssinablePackageNames ret : " + joinToString(ret);
			}
		}
		return ret;
	}
	
	/**
	 * Same lookup by raw frame as above but with the flag set to false; the result may be null.
	 */
	private List getAssignablePackageNames(final byte[] sid)
	{
		List ret = null;
		ThreadLog.d(TAG);
		String log = "getAssinablePackageNames : " + Arrays.toString(sid);
		ApplicationManager wrapper = this.applicationManager;
		ThreadLog.d(WRAPPER_TAG);
		log = "getPackageNamesFilteredFrame : " + Arrays.toString(sid);
		ret = wrapper.getPackageNames(sid,false);
		ThreadLog.d(WRAPPER_TAG);
		log = "getPackageNamesFilteredFrame : " + joinToString(ret);
		ThreadLog.d(TAG);
		log = "getAssinablePackageNames ret : " + joinToString(ret);
		return ret;
	}

	/**
	 * The first argument is the history id used elsewhere in this class and the second selects
	 * which info to fetch (onDecodeCommon passes 1 and 2); the task's result is returned as is.
	 */
	final ApiResult requestContentInfo(final int ssType, final int contentId, final String type)
	{
		final ServiceTask call = new ServiceTask(this, ssType, contentId, type);
		final ApiResult result = call.execute();
		return result;
	}
	
	/**
	 * Returns null for a null or empty list, or when conversion yields nothing. With no owner
	 * message and a first item whose quality differs from the default, a ServerConnectError
	 * carrying that quality is attached. Mounter and stamp elements are not delivered on their
	 * own: they get error 6 and their data is cleared.
	 */
	private ApiResult convertToContentInfoResult(final int contentId, final String endpoint, final String path, final String token, final List dataList)
	{
		ApiResult result = null;
		ThreadLog.d(TAG);
		String log = "convertToContentInfoResult : " + contentId + " / " + token + " / " + joinToString(dataList);
		if ((dataList != null) && (! dataList.isEmpty()))
		{
			ItemInfo converted = convertToContentInfo(contentId, dataList);
			if (converted != null)
			{
				result = new ApiResult(contentId, endpoint, path);
				result.setData(converted);
				result.setToken(token);
				if (converted.getOwner() == null)
				{
					final ContentItem item = (ContentItem) dataList.get(0);
					if (item.quality != ContentItem.defaultQuality)
					{
						result.setError(new ServerConnectError(item.quality));
					}
				}
				else
				{
					if	(
						("MounterElement".equals(converted.getOwner().getType())) ||
						("StampElement".equals(converted.getOwner().getType()))
					)
					{
						result.setError(new ErrorParcel(6));
						result.setData((ItemInfo)null);
					}
				}
			}
			ThreadLog.d(TAG);
			log = "convertToContentInfoResult ret : " + result;
		}
		else
		{
			ThreadLog.d(TAG);
		}
		return result;
	}

	static ApiResult convertResult(ServiceTaskManager manager, int contentId, String endpoint, String path, String token, List dataList)
	{
		// Keeps the endpoint and path given by the caller.
		return manager.convertToContentInfoResult(contentId, endpoint, path, token, dataList);
	}

	static ApiResult convertResultWithToken(ServiceTaskManager manager, int contentId, String token, List dataList)
	{
		// Same conversion with no endpoint or path on the result.
		return manager.convertToContentInfoResult(contentId, null, null, token, dataList);
	}
	
	/**
	 * Builds one ItemInfo from the first item of the list, with a message built from the whole
	 * list. Returns null only for a null or empty list; a missing extra leaves the descriptive
	 * fields at null or 0.
	 */
	private ItemInfo convertToContentInfo(final int contentId, final List dataList)
	{
		ItemInfo ret = null;
		ThreadLog.d(TAG);
		String log = "convertToContentInfo : " + contentId + " / " + joinToString(dataList);
		if ((dataList != null) && (! dataList.isEmpty()))
		{
			//DataMessageを生成
			BaseMessage message = createContentInfoDetail(contentId, dataList);
			
			final ContentItem contentItem = (ContentItem) dataList.get(0);
			final com.dalratix.android.infosound.service.model.ItemInfo contentInfo = contentItem.extra;
			String thumbnail = null;

			boolean expandable = false;
			String title = null;
			String header = null;
			int imageWidth = 0;
			int imageHeight = 0;
			int scrambleKey = 0;
			String exposureId = null;
			Date startTime = null;
			String solutionServerUrl = null;
			int solutionServiceType = 0;
			int solutionType = 0;
			if (contentInfo != null)
			{
				thumbnail = contentInfo.contentUrl;
				expandable = contentInfo.hub;
				title = contentInfo.contentTitle;
				header = contentInfo.thumbnailUrl;
				imageWidth = contentInfo.thumbnailWidth;
				imageHeight = contentInfo.thumbnailHeight;
				scrambleKey = contentInfo.thumbnailSize;
				exposureId = contentInfo.uniqueId;
				startTime = contentInfo.lastUpdate;
				solutionServerUrl = contentInfo.code;
				if (!TextUtils.isEmpty(contentInfo.serviceUrl))
				{
					// Only set when a service URL exists: 1 for flagged items, 2 otherwise;
					// solutionType is further limited to messages with a non-empty type, 1 for
					// HTTPS URLs and 2 for the rest.
					solutionServiceType = (contentItem.flagged ? 1 : 2);
					if ((message != null) && (! TextUtils.isEmpty(message.getType())))
					{
						solutionType = (ServerConfig.isHttps(contentInfo.serviceUrl) ? 1 : 2);
					}
				}
			}
			
			// Error code: retryCount by default, 0 when the item has frame data but enabled is
			// false, and 3 when there is no frame data. Example: data present, enabled true,
			// retryCount 2 gives code 2 and useCache true; data null gives 3 and useCache false.
			int errorCode = contentItem.retryCount;
			if (contentItem.data != null)
			{
				if (!contentItem.enabled)
				{
					errorCode = 0;
				}
			}
			else
			{
				//送出無し
				errorCode = 3;
			}
			
			boolean useCache = (errorCode == 2);
			ret = new ItemInfo(
								contentId,
								thumbnail,
								contentItem.timestamp,
								expandable,
								title,
								header,
								imageWidth,
								imageHeight,
								scrambleKey,
								exposureId,
								startTime,
								solutionServerUrl,
								useCache,
								solutionServiceType,
								solutionType,
								errorCode,
								message
							);
			ThreadLog.d(TAG);
			log = "convertToContentInfo ret : " + ret;
		}
		else
		{
			ThreadLog.d(TAG);
		}
		return ret;
	}
	
	/**
	 * Dispatches on the first item's messageType and casts its payload to the model class expected
	 * for that type; a payload of another class throws ClassCastException. Returns null for an
	 * empty list, a missing extra or payload, an unknown type, or a compound message whose extra
	 * items do not fit.
	 */
	private BaseMessage createContentInfoDetail(final int contentId, final List dataList)
	{
		BaseMessage ret = null;
		ThreadLog.d(TAG);
		String log = "createContentInfoDetail  : " + contentId + " / " + joinToString(dataList);
		if (dataList.isEmpty())
		{
			ThreadLog.d(TAG);
			ThreadLog.d(TAG);
		}
		else
		{
			final ContentItem item = (ContentItem) dataList.get(0);
			final com.dalratix.android.infosound.service.model.ItemInfo contentInfoDetail = item.extra;
			if (contentInfoDetail == null)
			{
				ThreadLog.d(TAG);
				ThreadLog.d(TAG);
			}
			else
			{
				final BaseItem detail = contentInfoDetail.payload;
				if (detail == null)
				{
					ThreadLog.d(TAG);
					ThreadLog.d(TAG);
				}
				else
				{
					final String type = contentInfoDetail.messageType;
					//diffMessage.isNoCache通知の判断はarray0番目のcontentItem.isNocacheを利用する
					final boolean noCacheMessage = contentInfoDetail.flagC;
					
					if ("GiftMessage".equals(type))
					{
						final GiftInfo giftInfo = (GiftInfo)contentInfoDetail.payload;
						ret =
						new GiftMessage(
										noCacheMessage,
										giftInfo.url,
										giftInfo.size,
										giftInfo.expire,
										giftInfo.imageExportable,
										giftInfo.descriptionUrl,
										giftInfo.validityTime,
										giftInfo.giftDetail,
										giftInfo.customProperty
										);
					}
					else if	("URLMessage".equals(type))
					{
						final ExtensionInfo extension = (ExtensionInfo)contentInfoDetail.payload;
						// Payloads with the broadcaster extension type are cast a second time to
						// AssociationEntry, so for that type the payload must be an
						// AssociationEntry.
						if	("BroadcastersExtension".equals(extension.extensionType))
						{
							final AssociationEntry entry = (AssociationEntry)contentInfoDetail.payload;
							ret =
							new PageMessage(
											noCacheMessage,
											entry.extensionUrl,
											entry.urlExportable,
											entry.extensionType,
											entry.associationId,
											entry.stationChannelId,
											entry.reserved,
											entry.enableHistory,
											entry.customProperty
											);
						}
						else
						{
							ret =
							new UrlMessage(
											noCacheMessage,
											extension.extensionUrl,
											extension.urlExportable,
											extension.extensionType,
											extension.customProperty
											);
						}
					}
					else if	("StampMessage".equals(type))
					{
						// Needs the head item plus two more. Items 1 and 2 must be one mounter
						// element and one stamp element, in either order; two of the same kind
						// leave one slot null and the method returns null. Both items need a
						// non-null extra.
						if (dataList.size() < 3)
						{
							ThreadLog.d(TAG);
							ThreadLog.d(TAG);
							return null;
						}
						ContentItem mounterItem = null;
						ContentItem stampItem = null;
						final ContentItem item1 = (ContentItem) dataList.get(1);
						final ContentItem item2 = (ContentItem) dataList.get(2);
						final com.dalratix.android.infosound.service.model.ItemInfo info1 = item1.extra;
						final com.dalratix.android.infosound.service.model.ItemInfo info2 = item2.extra;
						if ("MounterElement".equals(info1.messageType))
						{
							mounterItem = item1;
						}
						else if	("StampElement".equals(info1.messageType))
						{
							stampItem = item1;
						}
						//もう一方のitemを格納する
						if ("MounterElement".equals(info2.messageType))
						{
							mounterItem = item2;
						}
						else if	("StampElement".equals(info2.messageType))
						{
							stampItem = item2;
						}
						
						if (mounterItem == null || stampItem == null)
						{
							ThreadLog.d(TAG);
							ThreadLog.d(TAG);
							return null;
						}
						final List stampList = new ArrayList();
						stampList.add(stampItem);
						// Each element is converted on its own, keyed by its own seqId, with a
						// one-item list.
						final ItemInfo stampInfo = convertToContentInfo(stampItem.seqId, stampList);
						
						final List mounterList = new ArrayList();
						mounterList.add(mounterItem);
						final ItemInfo mounterInfo = convertToContentInfo(mounterItem.seqId, mounterList);
						
						final StampListInfo stampList2 = ((StampListInfo)detail);
						ret =
						new StampMessage(
										noCacheMessage,
										mounterInfo,
										stampInfo,
										stampList2.customProperty
										);
					}
					else if	("StampBookMessage".equals(type))
					{
						// Needs the head item, one mounter and one stamp per stamp id. Example: 2
						// stamp ids require at least 4 items, and indices 1 to 3 must hold one
						// mounter and two stamps in any order. The scan stops at the first item of
						// another type, and a second mounter replaces the first, leaving too few
						// stamps, so null is returned.
						final StampListInfo stampBookMessage = ((StampListInfo)detail);
						//取得スタンプタグの個数を取得
						final List stampTagArray = stampBookMessage.stampIdList;
						final int stampTagSize = stampTagArray.size();
						if (dataList.size() < stampTagSize+2)
						{
							ThreadLog.d(TAG);
							ThreadLog.d(TAG);
							return null;
						}
						ItemInfo mounterInfo = null;
						final List stampInfoList = new ArrayList(stampTagSize);
						for (int i = 1; i < stampTagSize+2; i++)
						{
							final ContentItem element = (ContentItem) dataList.get(i);
							//MounterItemの場合(MounterItemはひとつのみの想定)
							if	("MounterElement".equals(element.extra.messageType))
							{
								final List mounterList = new ArrayList();
								mounterList.add(element);
								mounterInfo = convertToContentInfo(element.seqId, mounterList);
							}
							else
							{
								//以降はStampItemとなる
								if ("StampElement".equals(element.extra.messageType))
								{
									final List stampList3 = new ArrayList();
									stampList3.add(element);
									final ItemInfo stampInfo = convertToContentInfo(element.seqId, stampList3);
									stampInfoList.add(stampInfo);
								}
								else
								{
									break;
								}
							}
						}
						if (mounterInfo == null || stampInfoList.size() != stampTagSize)
						{
							ThreadLog.d(TAG);
							ThreadLog.d(TAG);
							return null;
						}
						ret = new StampBookMessage(
												   noCacheMessage,
												   mounterInfo,
												   stampInfoList,
												   stampBookMessage.customProperty
												   );
					}
					else if	("MounterElement".equals(type))
					{
						// Elements take their no-cache value from flagC directly, the same field
						// the other messages read into noCacheMessage.
						final CompletionStampInfo info = (CompletionStampInfo)contentInfoDetail.payload;
						ret =
						new MounterElement(
										   contentInfoDetail.flagC,
										   info.descriptionUrl,
										   info.completionUrl,
										   info.mounterBgImageUrl,
										   info.mounterImageSize,
										   info.completionStamps,
										   info.mounterImageExportable,
										   info.completionImageUrl,
										   info.completionImageSize,
										   info.completionImageX,
										   info.completionImageY,
										   info.mounterPageWidth,
										   info.mounterPageHeight,
										   info.retrieveRate,
										   info.placementList,
										   info.customProperty
										   );
					}
					else if	("StampElement".equals(type))
					{
						final StampInfo i = (StampInfo)contentInfoDetail.payload;
						ret =
						new StampElement(
										 contentInfoDetail.flagC,
										 i.stampImageUrl,
										 i.stampImageSize,
										 i.stampImageWidth,
										 i.stampImageHeight,
										 i.stampImageX,
										 i.stampImageY,
										 i.expire,
										 i.touchRectX,
										 i.touchRectY,
										 i.touchRectWidth,
										 i.touchRectHeight,
										 i.touchPlayContentType,
										 i.touchPlayContentUrl,
										 i.touchPlayPostQueryId,
										 i.touchPlayPostQuerySeqId,
										 i.placementIndex,
										 i.customProperty
										 );
					}
					else if	("PrefetchMessage".equals(type))
					{
						final ReferenceInfo info = (ReferenceInfo)contentInfoDetail.payload;
						ret =
						new PrefetchMessage(
											noCacheMessage,
											info.requestDelay,
											info.customProperty
											);
					}
					else if	("CacheImportMessage".equals(type))
					{
						final ChannelInfo info = (ChannelInfo)contentInfoDetail.payload;
						ret =
						new CacheImportMessage(
											   noCacheMessage,
											   info.source,
											   info.customProperty
											   );
					}
					else if	("PreviewMessage".equals(type))
					{
						final ImageInfo previewDetail = (ImageInfo)contentInfoDetail.payload;
						ret =
						new PreviewMessage(
										   noCacheMessage,
										   previewDetail.imageUrl,
										   previewDetail.imageSize,
										   previewDetail.contentType,
										   previewDetail.imageExportable,
										   previewDetail.descriptionUrl,
										   previewDetail.customProperty
										   );
					}
					else if	("RelationMessage".equals(type))
					{
						// Everything after the head item forms the related content, converted
						// recursively under item 1's seqId, so the related part may itself be a
						// compound message.
						if (dataList.size() < 2)
						{
							ThreadLog.d(TAG);
							ThreadLog.d(TAG);
							return null;
						}
						final RawReferenceInfo relationDetail = (RawReferenceInfo)contentInfoDetail.payload;
						final ContentItem businessInfo = (ContentItem) dataList.get(1);
						final List corpDataList = new ArrayList();
						for (int i = 1; i < dataList.size(); i++)
						{
							corpDataList.add((ContentItem)dataList.get(i));
						}
						final ItemInfo corpContentInfo = convertToContentInfo(businessInfo.seqId, corpDataList);
						ret =
						new RelationMessage(
											noCacheMessage,
											corpContentInfo,
											relationDetail.customProperty
											);
					}
					ThreadLog.d(TAG);
					log = "createContentInfoDetail ret : " + ret;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Builds a result with no data, carrying only the code, endpoint, path, token and the given
	 * error code.
	 */
	public static ApiResult createResultWithError(final int resultCode, final String endpoint, final String path, final String token, int errorCode)
	{
		final ApiResult result = new ApiResult(resultCode, endpoint, path);
		result.setToken(token);
		result.setError(new ErrorParcel(errorCode));
		return result;
	}
	
	public static ApiResult createResult(final int resultCode, final String endpoint, final String path, final String token)
	{
		// Same as createResultWithError with error code 1.
		return createResultWithError(resultCode , endpoint , path ,token, 1);
	}

	public static ApiResult createFailedResult(final int resultCode, final String endpoint, final String path, final String token)
	{
		// Same with error code 8.
		return createResultWithError(resultCode, endpoint, path, token, 8);
	}
	
	public static ApiResult convertToErrorResult(final ApiResult errorToken)
	{
		// Copies the code, endpoint, path and token of the given result into a new one with error
		// 7; its data is not carried over.
		return createResultWithError(errorToken.getResultCode(),errorToken.getEndpoint(), errorToken.getPath() , errorToken.getToken(), 7);
	}

	static List getContentHistory(ServiceTaskManager manager, int contentId)
	{
		return manager.contentStore.getContentFilteredHistoryIds(contentId);
	}

	static List getContentHistoryByUniqueId(ServiceTaskManager manager, String uniqueId, String type)
	{
		return manager.contentStore.getContentFilteredUniqueIds(uniqueId, type);
	}

	static ServerConfig serverConfigOf(ServiceTaskManager manager, String packageName)
	{
		return manager.getServerConfig(packageName);
	}

	/**
	 * The package's solution server names go to the md5Checker, which selects the host.
	 */
	private ServerConfig getServerConfig(String packageName)
	{
		List serverNames = applicationManager.getSolutionServerList(packageName);
		return networkManager.md5Checker.selectHost(serverNames);
	}

	/**
	 * Joins with bare commas and returns an empty string for null. Example: [3, 5] becomes "3,5",
	 * and a null element appears as "null".
	 */
	static String joinToString(List list)
	{
		String ret = "";
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (i != 0)
					ret += ",";
				ret += list.get(i);
			}
		}
		return ret;
	}

	static String describeInfos(ServiceInfo[] infos)
	{
		// Log text only, in the same form as the other describe helpers of this class.
		return Arrays.toString(infos);
	}

	static String joinArgs(Object[] objs)
	{
		return joinArray(objs);
	}

	/**
	 * Empty string for a null or empty array; otherwise the same comma form as joinToString.
	 */
	private static String joinArray(Object[] objs)
	{
		String ret = "";
		if (objs != null && objs.length != 0)
		{
			ret = joinToString(Arrays.asList(objs));
		}
		return ret;
	}

	/**
	 * Appends under the list lock; nothing prevents registering the same task twice, in which case
	 * searches find it and one unRegisterCommand removes a single entry.
	 */
	public final void registerCommand(final InfosoundServiceTask task)
	{
		ThreadLog.d(TAG);
		String log = "registerCommand : " + task;
		synchronized (taskList)
		{
			ThreadLog.d(TAG);
			taskList.add(task);
			if (AppInfo.isDebuggable())
			{
				printTaskList();
			}
		}
		ThreadLog.d(TAG);
	}

	/**
	 * Removes the first equal entry and does nothing when the task is not registered.
	 */
	public final void unRegisterCommand(final InfosoundServiceTask task)
	{
		ThreadLog.d(TAG);
		String log = "unRegisterCommand : " + task;
		synchronized (taskList)
		{
			ThreadLog.d(TAG);
			taskList.remove(task);
			if (AppInfo.isDebuggable())
			{
				printTaskList();
			}
		}
		ThreadLog.d(TAG);
	}

	/**
	 * Reads the list without locking, so it must be called, as it is here, only while the caller
	 * holds the taskList monitor.
	 */
	private void printTaskList()
	{
		int size = taskList.size();
		ThreadLog.d(TAG);
		String log = "TaskManager mTakList.size = " + size;
		for (int i = 0; i < size; i++)
		{
			ThreadLog.d(TAG);
			log = "printTaskList : TaskManager mTakList[" + i + "] = " + taskList.get(i);
		}
	}

	/**
	 * Turns the package's stored payload bytes into an AES key; returns null when the package is
	 * unknown or has no payload.
	 */
	public final Key getKeyForApplication(String packageName)
	{
		Key result = null;
		ThreadLog.d(TAG);
		String log = "getKeyForSpecificApplication : " + packageName + " : " + this;
		ApplicationManager wrapper = this.applicationManager;
		ThreadLog.d(WRAPPER_TAG);
		log = "getApplicationEncryptionKey : " + packageName;
		ServiceInfo appData = wrapper.store.getFilteredPackage(packageName);
		byte[] encoded;
		if (appData != null)
		{
			encoded = appData.payload;
		}
		else
		{
			ThreadLog.d(WRAPPER_TAG);
			log = "getApplicationEncryptionKey : Application is not exist : " + packageName;
			encoded = null;
		}
		ThreadLog.d(WRAPPER_TAG);
		log = "getApplicationEncryptionKey ret : " + encoded;
		if (encoded != null)
		{
			result = Crypto.toAesKey(encoded);
		}
		return result;
	}

	/**
	 * Updates the items in place: for each current item with an extra and a non-empty unique id,
	 * every update carrying the same unique id overwrites hub and flagC, so the last match in
	 * updates wins. Null lists or entries are skipped.
	 */
	static void applyContentInfoUpdates(List currentItems, List updates)
	{
		if	((currentItems != null) && (updates != null))
		{
			final int currentsSize = currentItems.size();
			final int updatesSize = updates.size();
			for (int i = 0; i < currentsSize; i++)
			{
				final ContentItem currentItem = (ContentItem) currentItems.get(i);
				if (currentItem != null)
				{
					final com.dalratix.android.infosound.service.model.ItemInfo currentContentInfo = currentItem.extra;
					if (currentContentInfo != null)
					{
						for (int j = 0; j < updatesSize; j++)
						{
							DecoderParams newDecoderStatus = (DecoderParams) updates.get(j);
							if (newDecoderStatus != null)
							{
								if	(
									(currentItem.itemId != null) && (currentItem.itemId.length() != 0) &&
									(currentItem.itemId.equals(newDecoderStatus.uniqueId))
								)
								{
									currentContentInfo.hub = newDecoderStatus.expandable;
									currentContentInfo.flagC = newDecoderStatus.noCache;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Takes the unique id, hub and flagC of each item that has an extra, in the form
	 * applyContentInfoUpdates reads back. Null input returns null, and null items or items without
	 * an extra are left out.
	 */
	static List toDecoderParams(List decoderParams)
	{
		List ret = null;
		if (decoderParams != null)
		{
			ret = new ArrayList();
			int size = decoderParams.size();
			for (int i = 0; i < size; i++)
			{
				ContentItem item = (ContentItem)decoderParams.get(i);
				if (item != null)
				{
					com.dalratix.android.infosound.service.model.ItemInfo contentInfo = item.extra;
					if (contentInfo != null)
					{
						DecoderParams decodeParam = new DecoderParams();
						decodeParam.uniqueId = item.itemId;
						decodeParam.expandable = contentInfo.hub;
						decodeParam.noCache = contentInfo.flagC;
						ret.add(decodeParam);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Null for a null or empty list; otherwise each element is unboxed, so every element must be a
	 * non-null Integer.
	 */
	static int[] toIntArray(final List list)
	{
		int[] ret = null;
		if (list != null && list.size() != 0)
		{
			final int size = list.size();
			ret = new int[size];
			for (int i = 0; i < size; i++)
			{
				ret[i] = ((Integer)list.get(i)).intValue();
			}
		}
		return ret;
	}

	// 先頭16バイトをIV、残りを暗号文として復号する
	static String decryptToken(byte[] key_real, byte[] data)
	{
		// A response shorter than 16 bytes returns null without decrypting; exactly 16 bytes gives
		// an empty ciphertext. Example: a 48-byte response splits into a 16-byte IV and 32 bytes
		// of ciphertext. The two caught exceptions also leave null; any other exception reaches
		// the caller.
		String ret = null;
		int offset = 0;
		int len1 = 16;
		if (len1 <= data.length)
		{
			int len2 = data.length - 16;
			byte[] iv = new byte[len1];
			byte[] payload = new byte[len2];
			System.arraycopy(data, offset, iv, 0, iv.length);
			System.arraycopy(data, offset + len1, payload, 0, payload.length);
			try
			{
				ret = Crypto.decryptWithKeys(payload, key_real, iv, "UTF-8");
			}
			catch	(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch	(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			String log = "decryptToken: tokenString=" + ret;
		}
		return ret;
	}
}
