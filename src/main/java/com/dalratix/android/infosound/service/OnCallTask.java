/*
 * Runs one activation for the package named in requestInfo.commandName. It decrypts the stored
 * token into a JSON configuration, checks the PackageName, optionally registers with the provider,
 * derives a device key and saves everything through the ApplicationManager. After validating the
 * saved data, it may refresh the server list and server token, runs a client verification and
 * reports to the task manager's listener. Finally it imports optional cache entries from the
 * configuration. Each failure path records an error code and calls unActivate before returning
 * null; on success the derived Key is returned.
 */
package com.dalratix.android.infosound.service;

import static com.dalratix.android.infosound.service.util.ThreadLog.describeWithThread;

import android.content.Context;
import android.text.TextUtils;

import com.dalratix.keyutil.KeyDigest;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.android.infosound.service.parser.content.CacheEntryParser;
import com.dalratix.android.infosound.service.serverlist.ServerListUpdater;
import com.dalratix.android.infosound.service.util.Crypto;
import com.dalratix.android.infosound.service.util.JsonUtils;

import java.security.Key;
import java.util.ArrayList;
import java.util.List;

public class OnCallTask extends InfosoundServiceTask
{

    final ServiceTaskManager taskManager;
    private final String logTag;
    /**
     * Set by either restore method when a cache import fails. handleCall then records activation
     * error 6, but still returns the key.
     */
    protected boolean hasImportError;
    /**
     * A value of 0 or less is replaced by 20 in both constructors. The value is passed to
     * registration, server list, token and verification calls.
     */
    protected int timeout;
    /**
     * The encrypted configuration token. getSessionKey decrypts it, and handleCall stores it
     * unchanged as the record's keyBytes.
     */
    protected byte encryptedToken[];
    protected String clientName;

    /**
     * Fixes the request type to TYPE_ACTIVATE. The protected constructor below lets subclasses
     * choose the type.
     */
    public OnCallTask(ServiceTaskManager servicetaskmanager, Context context, CommandRequestInfo commandrequestinfo, byte abyte0[], int i, String s)
    {
        super(servicetaskmanager, ServiceRequestType.TYPE_ACTIVATE, context, commandrequestinfo);
        // The tag uses the runtime class name and the hash code, so each instance of each subclass
        // gets its own tag.
        logTag = (new StringBuilder("InfosoundServiceTaskManager.")).append(getClass().getSimpleName()).append("@").append(Integer.toHexString(hashCode())).toString();
        hasImportError = false;
        taskManager = servicetaskmanager;
        encryptedToken = abyte0;
        timeout = i;
        if (timeout <= 0)
        {
            timeout = 20;
        }
        clientName = s;
    }

    protected OnCallTask(ServiceTaskManager servicetaskmanager, ServiceRequestType servicerequesttype, Context context, CommandRequestInfo commandrequestinfo, byte abyte0[], int i, String s)
    {
        super(servicetaskmanager, servicerequesttype, context, commandrequestinfo);
        logTag = (new StringBuilder("InfosoundServiceTaskManager.")).append(getClass().getSimpleName()).append("@").append(Integer.toHexString(hashCode())).toString();
        hasImportError = false;
        taskManager = servicetaskmanager;
        encryptedToken = abyte0;
        timeout = i;
        if (timeout <= 0)
        {
            timeout = 20;
        }
        clientName = s;
    }

    // Stores the entry and posts the result only when exactly one matching item is found afterwards.
    private boolean importCacheEntry(ContentItem contentitem, CacheEntryParser cacheentryparser)
    {
        boolean flag = false;
        if (contentitem != null)
        {
            String s = contentitem.itemId;
            ItemInfo iteminfo = new ItemInfo();
            iteminfo.id = s;
            iteminfo.messageType = "CacheImportMessage";
            iteminfo.payload = cacheentryparser.channelInfo;
            contentitem.extra = iteminfo;
            ArrayList arraylist = new ArrayList();
            arraylist.add(contentitem);
            boolean flag1;
            // Existence is checked before saving, because afterwards the entry would always be
            // found. The third argument to setContent is true only for a new id and type pair.
            if (taskManager.contentStore.getHistory(s, contentitem.itemType) != null)
            {
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            if (taskManager.contentStore.setContent(arraylist, requestInfo.commandName, !flag1, -1) == 1)
            {
                // The lookup is filtered by id and type. Only a single match is treated as
                // success, and that item's seqId is used for the result.
                List list = taskManager.contentStore.getContentFilteredIds(s, contentitem.itemType);
                if (list.size() == 1)
                {
                    ApiResult apiresult = ServiceTaskManager.convertResultWithToken(taskManager, ((ContentItem)list.get(0)).seqId, requestInfo.commandName, list);
                    // The result is delivered later, through the handler, by a ResultNotifier
                    // rather than on this thread.
                    taskManager.handler.post(new ResultNotifier(this, apiresult));
                    flag = true;
                }
            }
        }
        return flag;
    }

    @Override
    public Object execute()
    {
        return executeSync();
    }

    /**
     * Despite the name, this builds a fresh UpdateServerListTask and loads the server list
     * synchronously, passing i (the timeout in handleCall).
     */
    protected final void notifyStatus(int i)
    {
        (new UpdateServerListTask(taskManager, context, requestInfo)).loadServerListSync(i);
    }

    /**
     * Passes when PackageName is absent or empty, or when it equals the command name. Example: a
     * PackageName of "a.b" passes for command "a.b" and fails for "x.y".
     */
    protected final boolean isPackageAllowed(String s)
    {
        String s1 = JsonUtils.getString(s, "PackageName", null);
        return TextUtils.isEmpty(s1) || TextUtils.equals(s1, requestInfo.commandName);
    }

    protected Key handleCall()
    {
        describeWithThread(logTag);
        "onCall : ".concat(String.valueOf(requestInfo.commandName));
        // The decrypted token is used as the JSON configuration in every later step. When it
        // cannot be decrypted, activation error 1 is recorded.
        String s = getSessionKey();
        if (s == null)
        {
            taskManager.applicationManager.setActivationError(requestInfo.commandName, 1);
            ServiceTaskManager.unActivate(taskManager, requestInfo.commandName);
            describeWithThread(logTag);
            describeWithThread(logTag);
            return null;
        }
        if (!isPackageAllowed(s))
        {
            taskManager.applicationManager.setActivationError(requestInfo.commandName, 3);
            ServiceTaskManager.unActivate(taskManager, requestInfo.commandName);
            describeWithThread(logTag);
            describeWithThread(logTag);
            return null;
        }
        // NetworkConfiguration defaults to true when absent, which enables registration, the
        // server list refresh, the token refresh and server-side verification.
        boolean flag = JsonUtils.getBoolean(s, "NetworkConfiguration", true);
        boolean flag1 = taskManager.applicationManager.isRegistered(requestInfo.commandName);
        String s1 = JsonUtils.getString(s, "PostNotifyURL", null);
        // Registration is attempted only when network use is on, the package is not yet registered
        // and a PostNotifyURL is present. A missing ProviderCode then records error 0, which
        // getActivationError cannot tell apart from no error.
        if (flag && !flag1 && !TextUtils.isEmpty(s1))
        {
            String s2 = JsonUtils.getString(s, "ProviderCode", null);
            if (TextUtils.isEmpty(s2))
            {
                taskManager.applicationManager.setActivationError(requestInfo.commandName, 0);
                ServiceTaskManager.unActivate(taskManager, requestInfo.commandName);
                describeWithThread(logTag);
                describeWithThread(logTag);
                return null;
            }
            // The registration result becomes the flag stored by setApplicationData, so
            // isRegistered reports it on the next activation.
            flag1 = taskManager.applicationManager.registerApplication(s2, s1, timeout);
        }
        Key key = Crypto.deriveDeviceKey(context, requestInfo.commandName);
        taskManager.applicationManager.setApplicationData(requestInfo.commandName, requestInfo.requestTime, key.getEncoded(), s, flag1, encryptedToken);
        // This check must come after setApplicationData, because isValidToken reads the
        // providerConfig that was just saved.
        if (!taskManager.applicationManager.isValidToken(requestInfo.commandName))
        {
            taskManager.applicationManager.setActivationError(requestInfo.commandName, 1);
            ServiceTaskManager.unActivate(taskManager, requestInfo.commandName);
            describeWithThread(logTag);
            describeWithThread(logTag);
            return null;
        }
        int i;
        int j;
        // The server list is loaded before the token update, which runs next.
        if (flag)
        {
            notifyStatus(timeout);
        }
        if (flag)
        {
            j = ServiceTaskManager.updateServerToken(taskManager, requestInfo.commandName, true, timeout);
            taskManager.applicationManager.updateServerTokenInfo(requestInfo.commandName, requestInfo.requestTime, j);
        }
        // Chooses the verification method: a named client takes precedence, then server
        // verification when network use is on, and otherwise a local model check.
        if (!TextUtils.isEmpty(clientName))
        {
            i = ServerListUpdater.verifyClientByName(taskManager.context, clientName);
        } else
        if (flag)
        {
            i = ServiceTaskManager.requestVerification(taskManager, requestInfo.commandName, timeout);
        } else
        {
            i = ServerListUpdater.checkClientModel(taskManager.context);
        }
        if (taskManager.listener != null)
        {
            taskManager.listener.notifyCode(i, requestInfo.commandName);
        }
        // The listener has already received the code, so it also sees a failing code of 1. In that
        // case the key is never handed over and error 5 is recorded.
        if (i == 1)
        {
            taskManager.applicationManager.setActivationError(requestInfo.commandName, 5);
            ServiceTaskManager.unActivate(taskManager, requestInfo.commandName);
            return null;
        }
        if (taskManager.listener != null)
        {
            taskManager.listener.notifyKey(key, requestInfo.commandName);
        }
        // Both imports always run after the key has been delivered. Their failures do not change
        // the returned key.
        restoreLocalCache(s);
        restoreCacheSyncQuery(s);
        if (hasImportError)
        {
            taskManager.applicationManager.setActivationError(requestInfo.commandName, 6);
        }
        describeWithThread(logTag);
        "onCall ret : ".concat(String.valueOf(key));
        return key;
    }

    /**
     * Returns true when the configuration has no LocalCacheEntry. The entry id is the command name
     * followed by "LocalCacheEntry", for example "com.x" becomes "com.xLocalCacheEntry". An empty
     * CacheEntry returns false without setting hasImportError.
     */
    protected final boolean restoreLocalCache(String s)
    {
        boolean flag = true;
        String s1 = JsonUtils.getString(s, "LocalCacheEntry", null);
        if (s1 != null)
        {
            String s2 = (new StringBuilder()).append(requestInfo.commandName).append("LocalCacheEntry").toString();
            CacheEntryParser cacheentryparser = new CacheEntryParser();
            String s3 = JsonUtils.getString(s1, "CacheEntry", null);
            String s5 = JsonUtils.getString(s1, "CustomProperty", null);
            if (!TextUtils.isEmpty(s3))
            {
                cacheentryparser.channelInfo.channelId = s2;
                cacheentryparser.channelInfo.cacheEntry = s3;
                cacheentryparser.channelInfo.customProperty = s5;
                cacheentryparser.channelInfo.channelType = "CacheImportMessage";
                cacheentryparser.channelInfo.source = 0;
            } else
            {
                flag = false;
            }
            if (flag)
            {
                ContentItem contentitem = new ContentItem();
                contentitem.itemId = s2;
                flag = importCacheEntry(contentitem, cacheentryparser);
                if (!flag)
                {
                    hasImportError = true;
                }
            }
        }
        return flag;
    }

    /**
     * Decrypts encryptedToken with the common key from KeyDigest. handleCall treats a null result
     * as a failed activation.
     */
    protected final String getSessionKey()
    {
        return ServiceTaskManager.decryptToken(KeyDigest.deriveCommonKey(), encryptedToken);
    }

    /**
     * Returns true when CacheSyncQueryID is absent. A missing ID or a Type of -1 passes a null
     * item to importCacheEntry, which returns false, and so sets hasImportError, unlike the empty
     * case in restoreLocalCache. Source 1 marks these entries, while local entries use source 0.
     */
    protected final boolean restoreCacheSyncQuery(String s)
    {
        String s1 = JsonUtils.getString(s, "CacheSyncQueryID", null);
        boolean flag;
        if (s1 != null)
        {
            CacheEntryParser cacheentryparser = new CacheEntryParser();
            String s2 = JsonUtils.getString(s1, "ID", null);
            int i = JsonUtils.getInt(s1, "Type", -1);
            String s4 = JsonUtils.getString(s1, "CustomProperty", null);
            ContentItem contentitem1;
            if (TextUtils.isEmpty(s2) || i == -1)
            {
                contentitem1 = null;
            } else
            {
                cacheentryparser.channelInfo.channelId = s2;
                cacheentryparser.channelInfo.customProperty = s4;
                cacheentryparser.channelInfo.channelType = "CacheImportMessage";
                cacheentryparser.channelInfo.source = 1;
                cacheentryparser.channelInfo.requestType = i;
                contentitem1 = new ContentItem();
                contentitem1.itemId = s2;
                contentitem1.itemType = i;
            }
            flag = importCacheEntry(contentitem1, cacheentryparser);
            if (!flag)
            {
                hasImportError = true;
            }
        } else
        {
            flag = true;
        }
        return flag;
    }

    @Override
    protected final Object compute()
    {
        return handleCall();
    }
}
