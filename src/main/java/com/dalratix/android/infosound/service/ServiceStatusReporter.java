/*
 * Builds JSON status reports for one package. getStatusJson combines the recording and detecting
 * state and network connectivity from a ServiceStateManager with its two state histories.
 * getCacheEntriesJson lists every stored content item under the package's history ids from a
 * HistoryManager. Times in both reports are in seconds; parseHttpDate parses HTTP date strings
 * into the same unit.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalratix.android.infosound.service.model.ContentItem;
import com.dalratix.android.infosound.service.history.HistoryManager;

import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ServiceStatusReporter
{
    final ServiceStateManager monitor;

    final Context context;

    private final HistoryManager historyStore;

    private final String packageName;

    public ServiceStatusReporter(Context context, String s, ServiceStateManager servicemonitor, HistoryManager historystore)
    {
        this.context = context;
        packageName = s;
        monitor = servicemonitor;
        historyStore = historystore;
    }

    /**
     * Tries three HTTP date formats and returns seconds since the epoch. Any parse failure returns
     * 0, which cannot be told apart from the epoch itself. Example: "Sun, 06 Nov 1994 08:49:37
     * GMT" matches the third pattern and gives 784111777.
     */
    static long parseHttpDate(String httpDate)
    {
        String as[] = {
            "EEE MMM d HH:mm:ss yyyy", "EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss zzz"
        };
        long timestamp;
        try
        {
            timestamp = DateUtils.parseDate(httpDate, as).getTime() / 1000L;
        }
        catch (DateParseException dateparseexception)
        {
            dateparseexception.getMessage();
            timestamp = 0L;
        }
        catch (Exception exception)
        {
            timestamp = 0L;
        }
        return timestamp;
    }

    /**
     * Every element must be a ServiceState, or the cast throws ClassCastException. Times are
     * truncated from milliseconds to seconds.
     */
    private static JSONArray toHistoryJson(List list)
        throws JSONException
    {
        JSONArray jsonarray = new JSONArray();
        for (Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            ServiceState staterecord = (ServiceState)iterator.next();
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("Time", staterecord.getTimestamp() / 1000L);
            jsonobject.put("State", staterecord.getCode());
            jsonarray.put(jsonobject);
        }

        return jsonarray;
    }

    /**
     * Network is true only when an active network exists and is connected. If the lookup throws,
     * the Network key is left out entirely instead of being set to false.
     */
    final JSONObject getStatusJson()
        throws JSONException
    {
        JSONObject jsonobject;
        jsonobject = new JSONObject();
        jsonobject.put("Recording", monitor.isRecording());
        jsonobject.put("Detecting", monitor.isDetecting());
        boolean flag;
        try
        {
            // The string "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (networkinfo != null)
            {
                flag = networkinfo.isConnected();
            } else
            {
                flag = false;
            }
            jsonobject.put("Network", flag);
        }
        catch (Exception exception) { }
        jsonobject.put("ResolveHistory", toHistoryJson(monitor.resolveStateHistory));
        jsonobject.put("ServiceHistory", toHistoryJson(monitor.serviceStateHistory));
        return jsonobject;
    }

    /**
     * Loops over the package's history ids and adds one object per content item, skipping ids
     * whose content list is null. The Data object with Type, Expire and Title is added only when
     * the item has extra info.
     */
    final JSONArray getCacheEntriesJson()
        throws JSONException
    {
        List list = historyStore.getHistoryIdList(packageName, null);
        JSONArray jsonarray = new JSONArray();
        Iterator iterator = list.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            Integer integer = (Integer)iterator.next();
            List list1 = historyStore.getContentFilteredHistoryId(integer.intValue());
            if (list1 != null)
            {
                Iterator iterator1 = list1.iterator();
                while (iterator1.hasNext()) 
                {
                    ContentItem contentitem = (ContentItem)iterator1.next();
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("ID", contentitem.seqId);
                    // Stored timestamps are in milliseconds; dividing by 1000 matches the seconds
                    // used in getStatusJson.
                    jsonobject.put("Time", contentitem.timestamp / 1000L);
                    if (contentitem.extra != null)
                    {
                        JSONObject jsonobject1 = new JSONObject();
                        jsonobject1.put("Type", contentitem.extra.messageType);
                        JSONObject jsonobject2 = new JSONObject();
                        jsonobject2.put("Detail", jsonobject1);
                        jsonobject2.put("Expire", contentitem.extra.contentExpire);
                        jsonobject2.put("Title", contentitem.extra.contentTitle);
                        jsonobject.put("Data", jsonobject2);
                    }
                    jsonarray.put(jsonobject);
                }
            }
        } while (true);
        return jsonarray;
    }
}
