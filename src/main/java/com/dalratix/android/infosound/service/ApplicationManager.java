/*
 * Keeps per-package ServiceInfo records in a FrameFilter store, together with an in-memory map of
 * activation error codes. Most per-package methods follow one pattern: look the record up with
 * getFilteredPackage, return a default (null, false or 0) when it is absent, otherwise read fields
 * or overwrite some and write the whole record back with setApplicationData2. Frame-based queries
 * work differently: getApplicationData fetches every record matching a byte frame, and
 * getPackageNames narrows those records by channel acceptance on an EncryptedPayload built from
 * the same frame. The activation errors are never written to the store, so they last only as long
 * as this instance.
 */
package com.dalratix.android.infosound.service;

import static com.dalratix.android.infosound.service.util.ThreadLog.describeWithThread;

import android.content.Context;
import android.text.TextUtils;

import com.dalratix.android.infosound.service.appinfo.db.FrameFilter;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.serverlist.HostSelector;
import com.dalratix.android.infosound.service.util.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;

final class ApplicationManager
{

    /**
     * Maps a package name to its most recent activation error code; a later call for the same name
     * replaces the earlier code.
     */
    private HashMap activationErrors;
    /**
     * Package-private backing store. Every read and write of ServiceInfo records in this class
     * goes through it.
     */
    FrameFilter store;

    ApplicationManager(Context context)
    {
        activationErrors = new HashMap();
        store = new FrameFilter(context);
    }

    /**
     * Returns true as soon as one record accepts the payload's channel, so later records are not
     * checked. Example: for [A rejects, B accepts, C rejects], the loop stops at B and returns
     * true. A null or empty array gives false.
     */
    public static boolean isRawIdEnabled(ServiceInfo aserviceinfo[], EncryptedPayload encryptedpayload)
    {
        boolean flag = false;
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("isEnableRawID : ")).append(Arrays.toString(aserviceinfo)).append(" / ").append(encryptedpayload).toString();
        if (aserviceinfo != null)
        {
            int i = aserviceinfo.length;
            int j = 0;
            do
            {
                if (j >= i)
                {
                    break;
                }
                if (aserviceinfo[j].isAcceptedChannel(encryptedpayload))
                {
                    flag = true;
                    break;
                }
                j++;
            } while (true);
        }
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("isEnableRawID ret : ")).append(flag).toString();
        return flag;
    }

    /**
     * Uses the opposite default from isRawIdEnabled: the result stays true unless some record
     * turns history off for the payload. A null or empty array therefore gives true.
     */
    public static boolean isHistoryEnabled(ServiceInfo aserviceinfo[], EncryptedPayload encryptedpayload)
    {
        boolean flag = true;
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("isEnableHistory : ")).append(Arrays.toString(aserviceinfo)).append(" / ").append(encryptedpayload).toString();
        if (aserviceinfo != null)
        {
            int i = aserviceinfo.length;
            int j = 0;
            do
            {
                if (j >= i)
                {
                    break;
                }
                if (!aserviceinfo[j].isHistoryEnabled(encryptedpayload))
                {
                    flag = false;
                    break;
                }
                j++;
            } while (true);
        }
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("isEnableHistory ret : ")).append(flag).toString();
        return flag;
    }

    /**
     * Has three outcomes: 0 when the package has no record or the store write fails, -1 when the
     * new deviceConfig fails validation and nothing is written, and 1 when the record is saved.
     * The three values are assigned to the record before validation, so on -1 only the local copy
     * changes. A null deviceConfig skips every check and is saved.
     */
    final int updateServerToken(String s, String s1, String s2, byte abyte0[])
    {
        int result = -1;
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("updateServerToken : ")).append(s).append(" / ").append(s1).toString();
        ServiceInfo serviceinfo = store.getFilteredPackage(s);
        if (serviceinfo == null)
        {
            result = 0;
        } else
        {
            serviceinfo.deviceConfig = s1;
            serviceinfo.browserConfig = s2;
            serviceinfo.ivBytes = abyte0;
            boolean flag = true;
            if (serviceinfo.deviceConfig != null)
            {
                // A missing SerialNumber takes the -1 default and is rejected. A stored
                // SerialNumber of exactly -1 is rejected the same way.
                if (JsonUtils.getInt(serviceinfo.deviceConfig, "SerialNumber", -1) == -1)
                {
                    flag = false;
                } else
                if (!ServiceInfo.isAcceptRangeValid(serviceinfo.deviceConfig))
                {
                    flag = false;
                } else
                if (!ServiceInfo.isAcceptMessageValid(serviceinfo.deviceConfig))
                {
                    flag = false;
                }
            }
            if (flag)
            {
                if (!store.setApplicationData2(serviceinfo))
                {
                    result = 0;
                } else
                {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Returns the browser URL of the stored record, or null when the package is unknown.
     */
    public final String getUserAgent(String s)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        "getUserAgent : ".concat(String.valueOf(s));
        ServiceInfo serviceinfo = store.getFilteredPackage(s);
        String s1;
        if (serviceinfo != null)
        {
            s1 = serviceinfo.getBrowserUrl();
        } else
        {
            describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
            (new StringBuilder("getUserAgent : Application is not exist : ")).append(s).toString();
            s1 = null;
        }
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        "getUserAgent ret : ".concat(String.valueOf(s1));
        return s1;
    }

    /**
     * The two filters combine as follows. When flag is true, records that accept the channel are
     * dropped. When any record accepts the channel (raw ID enabled), only accepting records are
     * kept. Example: with flag true and one accepting record, every record fails one of the two
     * tests and the result is null. With flag false and no accepting record, every record with a
     * non-empty assignCode is kept.
     */
    public final List getPackageNames(byte abyte0[], boolean flag)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("getPackageNamesFilteredFrame : ")).append(Arrays.toString(abyte0)).append(" / ").append(flag).toString();
        List list;
        ServiceInfo aserviceinfo[] = getApplicationData(abyte0);
        if (aserviceinfo == null)
        {
            list = null;
        } else
        {
            // The scramble check and the encrypt call must run before isRawIdEnabled and the
            // per-record checks, because those checks read this payload.
            EncryptedPayload encryptedpayload = new EncryptedPayload(abyte0, null, null, true);
            if (isScrambled(encryptedpayload))
            {
                encryptedpayload.encrypt(getScrambleType(encryptedpayload));
            }
            boolean flag1 = isRawIdEnabled(aserviceinfo, encryptedpayload);
            list = new ArrayList();
            for (int i = 0; i < aserviceinfo.length; i++)
            {
                boolean flag2 = aserviceinfo[i].isAcceptedChannel(encryptedpayload);
                if (!flag || !flag2)
                {
                    if (!flag1 || flag2)
                    {
                        String s = aserviceinfo[i].assignCode;
                        if (s != null && s.length() != 0)
                        {
                            list.add(s);
                        }
                    }
                }
            }

            // An empty list becomes null, so callers such as isEnabled only have to test for null.
            if (list.size() == 0)
            {
                list = null;
            }
        }
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("getPackageNamesFilteredFrame : ")).append(ServiceTaskManager.joinToString(list)).toString();
        return list;
    }

    /**
     * The code is held in memory only and is not persisted by the store.
     */
    public final void setActivationError(String s, int i)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("setActivationError : ")).append(s).append(" / ").append(i).toString();
        activationErrors.put(s, Integer.valueOf(i));
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
    }

    final boolean isScrambled(EncryptedPayload encryptedpayload)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("isScrambled : ")).append(encryptedpayload).toString();
        return store.isFrameValid(encryptedpayload);
    }

    /**
     * Records the token update time and flags in the validFrom fields. Returns false when the
     * package has no record or the write fails.
     */
    final boolean updateServerTokenInfo(String s, long l, int i)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("updateServerTokenLastUpdateInfo : ")).append(s).append(" / ").append(l).append(" / ").append(i).toString();
        ServiceInfo serviceinfo = store.getFilteredPackage(s);
        boolean flag = false;
        if (serviceinfo != null)
        {
            serviceinfo.validFrom = l;
            serviceinfo.validFromFlags = i;
            flag = store.setApplicationData2(serviceinfo);
        }
        return flag;
    }

    /**
     * Inserts or updates a record. When the package is unknown, a fresh ServiceInfo is created.
     * Only these six fields are overwritten, so an existing record keeps values such as
     * deviceConfig and the validity times. The flag argument is stored as forceSsl, which
     * isRegistered later reads back.
     */
    public final boolean setApplicationData(String assignCode, long timestamp, byte[] payload, String s1, boolean flag, byte[] keyBytes)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("setApplicationData : ")).append(assignCode).append(" / ").append(timestamp).append(" / ").append(payload).append(" / ").append(s1).toString();
        ServiceInfo serviceinfo = store.getFilteredPackage(assignCode);
        if(serviceinfo == null){
            describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
            serviceinfo = new ServiceInfo();
        }
        serviceinfo.assignCode = assignCode;
        serviceinfo.timestamp = timestamp;
        serviceinfo.payload = payload;
        serviceinfo.providerConfig = s1;
        serviceinfo.forceSsl = flag;
        serviceinfo.keyBytes = keyBytes;
        boolean flag1 = store.setApplicationData2(serviceinfo);
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("setApplicationData ret : ")).append(flag1).toString();
        return flag1;
    }

    /**
     * Makes at most two attempts. Only a response with status 200 counts as success. A null
     * response or any other status leads to the second attempt. Example: 500 then 200 gives true,
     * while two failures leave j at 2 and return false.
     */
    public final boolean registerApplication(String s, String s1, int i)
    {
        boolean flag = false;
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("registerApplication : ")).append(s).append(", ").append(s1).toString();
        int j = 0;
        do
        {
label0:
            {
                // When both attempts have failed, control falls through here with flag still
                // false.
                if (j < 2)
                {
                    describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
                    (new StringBuilder("registerApplication : ApplicationManager.registerApplication")).append(s).append(" , times : ").append(j).toString();
                    HttpResponse httpresponse = store.postProviderRequest(s, s1, i);
                    describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
                    (new StringBuilder("registerApplication : HttpResponse")).append(httpresponse).toString();
                    if (httpresponse == null || httpresponse.getStatusLine().getStatusCode() != 200)
                    {
                        // Jumps past the return to the j++ below, which starts the next attempt.
                        break label0;
                    }
                    flag = true;
                }
                describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
                (new StringBuilder("registerApplication ret : ")).append(flag).toString();
                return flag;
            }
            j++;
        } while (true);
    }

    /**
     * Looks the package up among the names getPackageNames returns with flag false, comparing them
     * with TextUtils.equals.
     */
    public final boolean isEnabled(String s, byte abyte0[])
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("isEnable : ")).append(s).append(" / ").append(Arrays.toString(abyte0)).toString();
        boolean flag = false;
        List list = getPackageNames(abyte0, false);
        if (list != null)
        {
            Iterator iterator = list.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                String s1 = (String)iterator.next();
                if (TextUtils.equals(s, s1))
                {
                    flag = true;
                    break;
                }
            } while (true);
        }
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("isEnable ret : ")).append(flag).toString();
        return flag;
    }

    /**
     * An empty array from the store is turned into null, so callers test only for null.
     */
    public final ServiceInfo[] getApplicationData(byte abyte0[])
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("getApplicationDataFilteredFrame : ")).append(Arrays.toString(abyte0)).toString();
        ServiceInfo aserviceinfo[] = store.getFilteredFrames(abyte0);
        if (aserviceinfo != null && aserviceinfo.length == 0)
        {
            aserviceinfo = null;
        }
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("getApplicationDataFilteredFrame : ")).append(ServiceTaskManager.describeInfos(aserviceinfo)).toString();
        return aserviceinfo;
    }

    final int getScrambleType(EncryptedPayload encryptedpayload)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("getScrambleType : ")).append(encryptedpayload).toString();
        return store.getRangeValue(encryptedpayload);
    }

    /**
     * Returns 0 for a package with no recorded error. An explicit setActivationError(s, 0)
     * therefore looks the same as no error.
     */
    public final int getActivationError(String s)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("getActivationError : ")).append(s).toString();
        Integer integer = (Integer)activationErrors.get(s);
        int i;
        if (integer == null)
        {
            i = 0;
        } else
        {
            i = integer.intValue();
        }
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("getActivationError ret : ")).append(i).toString();
        return i;
    }

    /**
     * Same pattern as updateServerTokenInfo, but it writes the validUntil fields.
     */
    final boolean updateServerListInfo(String s, long l, int i)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("updateServerListLastUpdateInfo : ")).append(s).append(" / ").append(l).append(" / ").append(i).toString();
        ServiceInfo serviceinfo = store.getFilteredPackage(s);
        boolean flag = false;
        if (serviceinfo != null)
        {
            serviceinfo.validUntil = l;
            serviceinfo.validUntilFlags = i;
            flag = store.setApplicationData2(serviceinfo);
        }
        return flag;
    }

    /**
     * Parses the record's IDR server list with true as the second argument. Returns null when the
     * package is unknown.
     */
    public final List getSolutionServerList(String s)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        "getSolutionServerList : ".concat(String.valueOf(s));
        ServiceInfo serviceinfo = store.getFilteredPackage(s);
        Object obj;
        if (serviceinfo == null)
        {
            obj = null;
        } else
        {
            obj = HostSelector.parseHosts(serviceinfo.getIdrServerList(), true);
        }
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("getSolutionServerList ret : ")).append(obj).toString();
        return ((List) (obj));
    }

    /**
     * Same pattern as updateServerTokenInfo, but it writes the serialTime fields.
     */
    final boolean updateClientListInfo(String s, long l, int i)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("updateClientListLastUpdateInfo : ")).append(s).append(" / ").append(l).append(" / ").append(i).toString();
        ServiceInfo serviceinfo = store.getFilteredPackage(s);
        boolean flag = false;
        if (serviceinfo != null)
        {
            serviceinfo.serialTime = l;
            serviceinfo.serialFlags = i;
            boolean flag1 = store.setApplicationData2(serviceinfo);
            flag = flag1;
        }
        return flag;
    }

    /**
     * Returns the stored forceSsl value, which setApplicationData writes from its flag argument.
     * An unknown package gives false.
     */
    public final boolean isRegistered(String s)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("isRegisterd : ")).append(s).toString();
        ServiceInfo serviceinfo = store.getFilteredPackage(s);
        boolean flag;
        if (serviceinfo == null)
        {
            flag = false;
        } else
        {
            flag = serviceinfo.forceSsl;
        }
        return flag;
    }

    final String getProviderCode(String s)
    {
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("getProviderCode : ")).append(s).toString();
        ServiceInfo serviceinfo = store.getFilteredPackage(s);
        String s1;
        if (serviceinfo == null)
        {
            s1 = null;
        } else
        {
            s1 = serviceinfo.getProviderCode();
        }
        return s1;
    }

    /**
     * Checks the stored providerConfig. The accept range and the accept message must be valid. An
     * absent IDRServerList is accepted, but a present one must yield at least one host when parsed
     * with false. flag1 is never changed from false, so an empty host list gives false.
     */
    final boolean isValidToken(String s)
    {
        boolean flag;
        boolean flag1;
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("isValidToken : ")).append(s).toString();
        flag1 = false;
        ServiceInfo serviceinfo = store.getFilteredPackage(s);
        if (serviceinfo == null)
        {
            flag = false;
        } else
        if (!ServiceInfo.isAcceptRangeValid(serviceinfo.providerConfig))
        {
            flag = false;
        } else
        if (!ServiceInfo.isAcceptMessageValid(serviceinfo.providerConfig))
        {
            flag = false;
        } else
        {
            String s1 = JsonUtils.getString(serviceinfo.providerConfig, "IDRServerList", null);
            boolean flag2;
            if (s1 == null)
            {
                flag = true;
            } else
            {
                if (HostSelector.parseHosts(s1, false).isEmpty())
                {
                    flag2 = flag1;
                } else
                {
                    flag2 = true;
                }
                flag = flag2;
            }
        }
        return flag;
    }

    /**
     * Reads the PFDC string array from the DecoderSpecifiers object inside providerConfig. Returns
     * null when the record, providerConfig or DecoderSpecifiers is missing.
     */
    final List getPfdc(String s)
    {
        List list = null;
        describeWithThread("InfosoundServiceTaskManager.ApplicationManagerWrapper");
        (new StringBuilder("getPFDC : ")).append(s).toString();
        ServiceInfo serviceinfo = store.getFilteredPackage(s);
        if (serviceinfo != null && serviceinfo.providerConfig != null)
        {
            String s1 = JsonUtils.getString(serviceinfo.providerConfig, "DecoderSpecifiers", null);
            List list1 = null;
            if (s1 != null)
            {
                list1 = JsonUtils.getStringArray(s1, "PFDC");
            }
            list = list1;
        }
        return list;
    }
}
