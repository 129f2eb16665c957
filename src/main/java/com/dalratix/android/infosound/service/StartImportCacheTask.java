/*
 * Imports cached content for a request code in the background and reports the outcome through the
 * manager's listener. runImport reads the content history, whose first item must carry a
 * CacheImportMessage with a ChannelInfo payload. If the cached channel data is not usable, it runs
 * a ServiceTask to fetch again and rereads the history. It then takes the stored application's
 * assign codes and uses importCache to parse each cache entry, record it in the token holder's
 * request config and save it through saveContentData. Every exit path calls notifyResult, when a
 * listener is set, and removes the task from the manager. cancel sets a flag and forwards to a
 * ServiceTask that is still running.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;
import android.text.TextUtils;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.error.ServerConnectError;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.content.JsonResponseParser;
import com.dalratix.android.infosound.service.model.ChannelInfo;
import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.util.JsonUtils;
import com.dalratix.android.infosound.service.util.ThreadLog;
import com.dalratix.keyutil.AddressCipher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StartImportCacheTask extends InfosoundServiceTask
{
    private final String logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    final ServiceTaskManager service;
    private int requestCode;

    /**
     * Checked once in runImport, just before the optional refetch; isCancelled reports it.
     */
    private boolean cancelled = false;

    /**
     * Non-null only while the refetch ServiceTask is running, so cancel can stop that request.
     */
    private ServiceTask currentTask = null;

    public StartImportCacheTask(ServiceTaskManager svc, Context context,
                                CommandRequestInfo requestInfo, int requestCode)
    {
        super(svc, ServiceRequestType.TYPE_START_IMPORT_CACHE, context, requestInfo);

        this.service = svc;
        this.requestCode = requestCode;
    }

    /**
     * cacheName is read as JSON text keyed by assign code. Each value holds a "ServiceInfo" string
     * and a "ContentInfo" string array. The result lists the imported items, or is null if any
     * save failed; items saved before a failure stay saved. When nothing parses, the list is
     * empty.
     */
    private List importCache(String cacheName, List assignCodes, String commandName)
    {
        String logTag = this.logTag;
        final String message = new StringBuilder().append("importCache: cacheEntry=").append(cacheName)
                .append(", list=").append(assignCodes)
                .append(", packageName=").append(commandName).toString();

        boolean res = true;

        final List<ContentItem> ret = new ArrayList<>();
        final Iterator it = assignCodes.iterator();
        while (it.hasNext())
        {
            String assignCode = (String)it.next();
            // Assign codes with no entry in the cache are skipped.
            final String entry = JsonUtils.getString(cacheName, assignCode, null);
            if (entry != null)
            {
                // The address subtype derived from the assign code becomes both the item type and
                // the payload's requestType for every item under that code.
                final int addressType = AddressCipher.addressSubtypeOf(assignCode);
                final String serviceInfoJson = JsonUtils.getString(entry, "ServiceInfo", null);

                boolean hasSavedContent = false;
                final List contentInfoList = JsonUtils.getStringArray(entry, "ContentInfo");
                final Iterator iter = contentInfoList.iterator();
                while (iter.hasNext())
                {
                    String contentInfoJson = (String)iter.next();
                    // A fresh parser for each content entry parses the service info (type 1) and
                    // then the content info (type 2). Only the result of the second parse decides
                    // whether the item is kept.
                    JsonResponseParser parser = new JsonResponseParser();
                    parser.parseResponse(1, serviceInfoJson);
                    boolean res2 = parser.parseResponse(2, contentInfoJson);
                    if (res2)
                    {
                        // Content whose parsed id is null or empty is skipped and stored nowhere.
                        if (!TextUtils.isEmpty(parser.itemInfo.id))
                        {
                            if (parser.itemInfo.payload != null) {
                                parser.itemInfo.payload.requestType = addressType;
                            }
                            final ContentItem info = new ContentItem();
                            info.itemId = parser.itemInfo.id;
                            info.itemType = addressType;
                            info.extra = parser.itemInfo;
                            ret.add(info);
                            // The raw content JSON is stored under the item id and type, before
                            // any save to content data takes place.
                            this.service.tokenHolder.requestConfig.putEntry(info.itemId, info.itemType, contentInfoJson);
                            hasSavedContent = true;
                        }
                    }
                }
                // The service info is stored under the assign code only if at least one item from
                // it was kept. A code whose ContentInfo entries all lack ids leaves no id entry.
                if (hasSavedContent) {
                    this.service.tokenHolder.requestConfig.putIdEntry(assignCode, serviceInfoJson);
                }

            }
        }
        // Items are saved one at a time, each in its own one-item list. A failure does not stop
        // the loop, but it makes the whole method return null.
        for (ContentItem item : ret)
        {
            List list = new ArrayList();
            list.add(item);
            boolean res3 = this.service.saveContentData(list, true, -1);
            if (!res3) {
                res = false;
            }
        }
        if (res)
        {
            return ret;
        }
        return null;
    }

    private Void runImport()
    {
        ThreadLog.describeWithThread(this.logTag);
        final String messageOnCall = new StringBuilder()
                .append("onCall : ").append(this.requestCode).toString();

        // An empty or missing history ends the run with result code 1.
        final List list = ServiceTaskManager.getContentHistory(this.service, this.requestCode);
        if (list == null || list.isEmpty())
        {
            if (this.service.listener != null) {
                this.service.listener.notifyResult(this.requestCode, 1, 0, this.requestInfo.commandName);
            }
            removeFromManager();
            return null;
        }
        final ContentItem info = (ContentItem)list.get(0);
        // Histories whose first item is not a cache-import message also end with code 1.
        if (info.extra == null || !info.extra.messageType.equals("CacheImportMessage"))
        {
            if (this.service.listener != null) {
                this.service.listener.notifyResult(this.requestCode, 1, 0, this.requestInfo.commandName);
            }
            removeFromManager();
            return null;
        }

        // whether the cached channel data can be imported without fetching it again
        boolean cacheValid;
        // The payload is cast to ChannelInfo on the basis of the message type checked above.
        ChannelInfo chan = (ChannelInfo)info.extra.payload;
        // Source 0 is always valid. Sources 1 and 2 are valid only while contentExpire, taken as
        // seconds and scaled by 1000 to match the millisecond clock, has not passed and cacheEntry
        // is set. For example, contentExpire 1700000000 becomes 1700000000000 ms. Any other source
        // is invalid.
        switch (chan.source)
        {
            case 0:
                cacheValid = true;
                break;
            case 1:
            case 2:
                if ((info.extra.contentExpire * 1000L) >= System.currentTimeMillis() && (chan.cacheEntry != null)) {
                    cacheValid = true;
                    break;
                }
                // falls through
            default:
                cacheValid = false;
                break;
        }

        // A cancel that arrives before this point ends the run with code 8. A later one reaches
        // only the refetch ServiceTask through cancel.
        if (this.cancelled && this.service.listener != null)
        {
            this.service.listener.notifyResult(this.requestCode, 8, 0, this.requestInfo.commandName);
            removeFromManager();
            return null;
        }

        if (!cacheValid)
        {
            ThreadLog.describeWithThread(this.logTag);
            // Fetches again through a ServiceTask with index 2 under the same request code.
            this.currentTask = new ServiceTask(
                    this.service, this.requestCode, 2, this.requestInfo.commandName);
            final ApiResult ret = this.currentTask.execute();
            this.currentTask = null;
            if (ret.getError() != null)
            {
                final ErrorParcel err = ret.getError();
                String pkgName = this.requestInfo.commandName;
                // An error with code 5 is cast to ServerConnectError, and its connect code is
                // passed as the third argument. Other errors pass their own code together with 0.
                if (err.getCode() == 5)
                {
                    final int code = ((ServerConnectError)err).getConnectCode();
                    if (this.service.listener != null) {
                        this.service.listener.notifyResult(this.requestCode, 5, code, pkgName);
                    }
                }
                else
                {
                    if (this.service.listener != null) {
                        this.service.listener.notifyResult(this.requestCode, err.getCode(), 0, pkgName);
                    }
                }
                removeFromManager();
                return null;
            }
            // The history is read again, so the import uses the channel info produced by the
            // refetch.
            chan = (ChannelInfo)((ContentItem)ServiceTaskManager.getContentHistory(this.service, this.requestCode).get(0)).extra.payload;
        }

        final ApplicationManager applicationManager = this.service.applicationManager;
        final String packageName = this.requestInfo.commandName;
        ThreadLog.describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        final String message = new StringBuilder()
                .append("getAssignCodeList : ").append(packageName).toString();
        final ServiceInfo application = applicationManager.store.getFilteredPackage(packageName);
        List list2 = new ArrayList();
        // With no stored application the assign code list stays empty and is passed on as is.
        if (application != null) {
            list2 = application.getAssignCodes();
        }
        // The item list from importCache decides the final code.
        final List res = importCache(chan.cacheEntry, list2, this.requestInfo.commandName);

        // A non-empty result reports 0. A null or empty result, including a failed save, reports
        // 6.
        if (res != null && !res.isEmpty())
        {
            if (this.service.listener != null) {
                this.service.listener.notifyResult(this.requestCode, 0, 0, this.requestInfo.commandName);
            }
        }
        else
        {
            if (this.service.listener != null) {
                this.service.listener.notifyResult(this.requestCode, 6, 0, this.requestInfo.commandName);
            }
        }
        removeFromManager();
        return null;
    }

    @Override
    public final Object execute()
    {
        this.executeAsync();
        return null;
    }

    @Override
    public final boolean matches(Object... args)
    {
        // Accepts only (commandName, Integer requestCode). Too few arguments give false, and wrong
        // types are rethrown as IllegalArgumentException.
        if (args == null || args.length < 2) {
            return false;
        }
        final String commandName;
        final int requestCode;
        try {
            commandName = (String)args[0];
            requestCode = (Integer)args[1];
        }
        catch (ClassCastException ex) {
            throw new IllegalArgumentException(ex);
        }
        // A null second argument throws NullPointerException during unboxing, before this
        // comparison is reached.
        if (this.requestCode != requestCode) {
            return false;
        }
        if (commandName != null && commandName.equals(this.requestInfo.commandName)) {
            return true;
        }
        return false;
    }

    @Override
    protected final Object compute()
    {
        return runImport();
    }

    @Override
    public final boolean cancel()
    {
        ThreadLog.describeWithThread(this.logTag);
        // Set first, so isCancelled turns true at once even if no ServiceTask is running.
        this.cancelled = true;
        if (this.currentTask != null) {
            ThreadLog.describeWithThread(this.logTag);
            this.currentTask.cancel();
        } else {
            ThreadLog.describeWithThread(this.logTag);
        }
        // The return value and any further handling come from the base class cancel.
        return super.cancel();
    }

    @Override
    public final boolean isCancelled()
    {
        return this.cancelled;
    }
}
