/*
 * Matches a received frame, or a request id with an assign code, against the application records
 * in AppInfoDatabase; it also saves, deletes and looks up those records and posts a provider code
 * to a server as JSON. filterFrames reads every record and keeps those whose AcceptRange entries
 * accept the assign code and whose Begin/End hex range or Bundle list covers the received text.
 * findMatchingFrame then narrows these to one record by AcceptMessage type, priority and
 * timestamp. A cached table from address subtype to CodeRange, rebuilt after each save or delete,
 * decides whether a frame is valid and which bundle value encrypts it before matching.
 */
package com.dalratix.android.infosound.service.appinfo.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dalratix.android.infosound.service.EncryptedPayload;
import com.dalratix.android.infosound.service.model.ServiceInfo;
import com.dalratix.android.infosound.service.util.DeviceIdStore;
import com.dalratix.android.infosound.service.util.HttpUtils;
import com.dalratix.android.infosound.service.util.JsonUtils;
import com.dalratix.keyutil.AddressCipher;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * 受信フレームとアプリケーション情報の照合処理をまとめたクラス
 * 
 */
public final class FrameFilter {
    /**
     * Connect timeout for postProviderRequest; the read timeout comes from the caller.
     */
    private final int connectTimeoutMs = 5000;
    /**
     * Maps address subtype to CodeRange; stays null until a getCodeTable call finds records, and
     * is also read by isFrameValid and getRangeValue, which are not synchronized.
     */
    private SparseArray rangeCache;
    private Context context = null;

    public FrameFilter(Context context) {
        this.context = context;
    }

    /**
     * 16進数同士の比較
     * 
     * @param s 16進数文字列
     * @param e 16進数文字列
     * @return s,eのどちらが大きいか
     */
    private synchronized int compareHex(String s, String e) {
        // Null or empty input yields 0, treated as equal, so in filterFrames a null or empty
        // received text passes both the Begin and End checks; non-hex text makes BigInteger throw
        // NumberFormatException. Example: "0A" against "9" compares 10 with 9 and gives 1.
        if (s == null || e == null) {
            return 0;
        }
        if (s.length() == 0 || e.length() == 0) {
            return 0;
        }
        BigInteger bs = new BigInteger(s, 16);
        BigInteger be = new BigInteger(e, 16);
        return bs.compareTo(be);
    }

    /**
     * アドレス種別（＝コード）とその長さ、バンドル値のテーブル
     * 
     * @param create データベースを参照し、テーブルを作成する場合true
     */
    private SparseArray getCodeTable(boolean create) {
        // create:trueの場合またはキャッシュが無い場合のみDBからRangeCacheを読み込む
        if (create || rangeCache == null) {
            // Scramble types of all records are merged; when two records share a key, the later
            // record's value wins because putAll overwrites.
            AppInfoDatabase packageDb = AppInfoDatabase.getInstance(context);
            ServiceInfo[] appInfos = packageDb.getAllAppInfo();
            if (appInfos != null) {
                Map<String, Integer> tmpCodeRanges = new HashMap<String, Integer>();
                for (ServiceInfo appinfo : appInfos) {
                    tmpCodeRanges.putAll(appinfo.getScrambleTypes());
                }
                // The existing SparseArray is cleared and reused, so callers holding the earlier
                // reference see the new contents.
                if (rangeCache == null) {
                    this.rangeCache = new SparseArray<CodeRange>();
                } else {
                    rangeCache.clear();
                }
                for (String tmpCode : tmpCodeRanges.keySet()) {
                    // AddressCipher splits each key into the subtype used as table key and the
                    // frame length; a later key with the same subtype replaces the earlier
                    // CodeRange.
                    int Code = AddressCipher.addressSubtypeOf(tmpCode);
                    int length = AddressCipher.addressTypeOf(tmpCode);
                    int value = tmpCodeRanges.get(tmpCode);
                    rangeCache.put(Code, new CodeRange(length, value));
                }
                return rangeCache;
            }
            // With no records the cache is left unchanged and an uncached empty table is returned;
            // while the cache is still null, each later call queries the database again.
            return new SparseArray<CodeRange>();
        }
        return rangeCache;
    }

    /**
     * バイト単位で比較するメソッド
     * 
     * @param frame 受信フレーム
     * @param receiveString 受信後に補正する値を含んだ暗号化されていないフレーム
     * @param assignCode 受信フレームの暗号化状態のコード
     * @return マッチしたアプリケーション情報
     */
    private synchronized ServiceInfo findMatchingFrame(byte[] frame, String receiveString,
            String assignCode, String deviceId) {
        ServiceInfo mActiveInfo = null;
        // Candidates come from filterFrames; none gives null.
        ServiceInfo[] subs = filterFrames(frame, receiveString, assignCode);
        if (subs == null || subs.length == 0) {
            return null;
        } else {
            int lastProviderPriority = 0;
            for (int i = 0; i < subs.length; i++) {
                List<String> acceptMessages =
                        JsonUtils.getStringArray(subs[i].providerConfig,
                                "AcceptMessage");
                List<String> deviceAcceptMessages =
                        JsonUtils.getStringArray(subs[i].deviceConfig,
                                "AcceptMessage");
                // Device-level AcceptMessage entries are appended to the provider-level ones so
                // both are scanned together.
                acceptMessages.addAll(deviceAcceptMessages);
                if (acceptMessages != null && !acceptMessages.isEmpty()) {
                    for (int n = 0; n < acceptMessages.size(); n++) {
                        String lastTagType =
                                JsonUtils.getString(acceptMessages.get(n), "Type",
                                        null);
                        int curPriority =
                                JsonUtils.getInt(acceptMessages.get(n), "Priority",
                                        -1);
                        // An entry applies only when its Type is * or equals deviceId; a missing
                        // Priority counts as -1.
                        if ("*".equals(lastTagType)
                                || (lastTagType != null && lastTagType.equals(deviceId))) {

                            // The first applicable entry picks the record; later, a record
                            // replaces it only if the entry's priority is at least the stored one
                            // and the record's timestamp is strictly newer. Example: stored
                            // priority 5 at timestamp 100; an entry with priority 3 is skipped,
                            // one with priority 5 from a record stamped 120 takes over. Entries of
                            // the same record share its timestamp, so they never replace it.
                            if (mActiveInfo == null) {
                                mActiveInfo = subs[i];
                                lastProviderPriority = curPriority;
                            } else if (lastProviderPriority > curPriority
                                    || mActiveInfo.timestamp >= subs[i].timestamp) {
                                continue;
                            } else {
                                mActiveInfo = subs[i];
                                lastProviderPriority = curPriority;
                            }
                        } else {
                            continue;
                        }
                    }
                } else {
                    // A record with no AcceptMessage entries matches any device at priority 0 and
                    // replaces the current pick only when that pick's priority is 0 or less and
                    // the record is strictly newer.
                    if (mActiveInfo == null) {
                        mActiveInfo = subs[i];
                        lastProviderPriority = 0;
                    } else if (lastProviderPriority > 0
                            || mActiveInfo.timestamp >= subs[i].timestamp) {
                        continue;
                    } else {
                        mActiveInfo = subs[i];
                        lastProviderPriority = 0;
                    }
                }
            }
        }
        return mActiveInfo;
    }

    /**
     * バイト単位で比較するメソッド
     * 
     * @param frame 受信フレーム
     * @param receiveString 受信後に補正する値を含んだ暗号化されていないフレーム
     * @param assignCode 受信フレームの暗号化状態のコード
     * @return マッチした複数のアプリケーション情報
     */
    private synchronized ServiceInfo[] filterFrames(byte[] frame, String receiveString,
            String assignCode) {
        String log;
        log =
                "getFilteredFrame: frame=" + Arrays.toString(frame) + ", requestId="
                        + receiveString + ", code=" + assignCode;
        // Needs either a frame, or both a request id and an assign code.
        if (frame == null && (receiveString == null || assignCode == null)) {
            return null;
        }
        AppInfoDatabase packageDb = AppInfoDatabase.getInstance(context);
        ServiceInfo[] appInfos = packageDb.getAllAppInfo();
        if (appInfos == null) {
            return null;
        }
        List<ServiceInfo> infoList = new ArrayList<ServiceInfo>();
        boolean encrypted = false;
        int bundleValue = 0;
        // When the frame's data length fits its code in the table, the payload is encrypted with
        // that code's bundle value before its text is read, and the value and flag are passed to
        // AddressCipher.verifyAddress; otherwise the text is read unencrypted and they stay 0 and
        // false.
        if (frame != null) {
            EncryptedPayload payload = new EncryptedPayload(frame, null, null, true);
            if (isFrameValid(payload)) {
                bundleValue = getRangeValue(payload);
                payload.encrypt(bundleValue);
                encrypted = true;
            }
            receiveString = payload.getText();
        }
        for (int index = 0; index < appInfos.length; index++) {
            boolean providerConfigHasAcceptRange =
                    JsonUtils.hasKey(appInfos[index].providerConfig,
                            "AcceptRange");
            boolean deviceConfigHasAcceptRange =
                    JsonUtils.hasKey(appInfos[index].deviceConfig,
                            "AcceptRange");
            // Such records are accepted for every input.
            if (!providerConfigHasAcceptRange && !deviceConfigHasAcceptRange) {
                // アドレス規定しないアプリのみ
                infoList.add(appInfos[index]);
                continue;
            }
            List<String> acceptRange =
                    JsonUtils.getStringArray(appInfos[index].providerConfig,
                            "AcceptRange");
            // Device AcceptRange entries are appended after the provider ones.
            acceptRange.addAll(JsonUtils.getStringArray(appInfos[index].deviceConfig,
                    "AcceptRange"));
            for (int n = 0; n < acceptRange.size(); n++) {
                String AssignCode =
                        JsonUtils.getString(acceptRange.get(n), "AssignCode",
                                null);
                // An entry's AssignCode accepts when it is *, when AddressCipher verifies it
                // against the frame, or when it equals the passed assign code exactly; an entry
                // without AssignCode never accepts.
                if ("*".equals(AssignCode)
                        || (frame != null && AssignCode != null && AddressCipher.verifyAddress(frame, AssignCode,
                                encrypted, bundleValue))
                        || (AssignCode != null && AssignCode.equals(assignCode))) {
                    String begin =
                            JsonUtils.getString(acceptRange.get(n), "Begin", null);
                    String end = JsonUtils.getString(acceptRange.get(n), "End", null);
                    // Begin and End are inclusive hex bounds and * leaves that side open. Example:
                    // Begin 0100 and End 01FF accept 01A0 but not 0200. Both must be present,
                    // otherwise only the Bundle list can match.
                    if (!TextUtils.isEmpty(begin)
                            && !TextUtils.isEmpty(end)
                            && ((begin.equals("*") || compareHex(
                                    begin, receiveString) <= 0))
                            && ((end.equals("*") || compareHex(end,
                                    receiveString) >= 0))) {
                        infoList.add(appInfos[index]);
                        // Stopping at the first accepting entry adds each record at most once.
                        break;
                    }
                    // Otherwise the received text must equal a Bundle entry exactly, as a
                    // case-sensitive string comparison.
                    List<String> bundle =
                            JsonUtils.getStringArray(acceptRange.get(n), "Bundle");
                    boolean added = false;
                    for (String match : bundle) {
                        if (receiveString.equals(match)) {
                            infoList.add(appInfos[index]);
                            added = true;
                            break;
                        }
                    }
                    if (added) {
                        break;
                    }
                }
            }
        }
        // An empty match list is returned as null, not as an empty array.
        if (infoList.size() > 0) {
            ServiceInfo[] info = new ServiceInfo[infoList.size()];
            info = infoList.toArray(info);
            return info;
        }
        return null;

    }

    /**
     * パッケージ名からプロバイダ情報を取得する
     * 
     * @param packageName チェックするパッケージ名
     * @return ServiceInfo
     */
    public synchronized ServiceInfo getFilteredPackage(String packageName) {
        String log;
        log = "getFilteredPackageName():" + packageName;

        AppInfoDatabase packageDb = AppInfoDatabase.getInstance(context);
        return packageDb.getAppInfo(packageName);
    }

    /**
     * @param requestId 受信した値
     * @param assignCode 受信フレームのコード
     * @return マッチしたアプリケーション情報
     */
    public synchronized ServiceInfo getFilteredFrameByCode(String requestId, String assignCode,
            String deviceId) {
        // All three arguments must be non-empty; with no frame, an AcceptRange entry accepts only
        // through * or an exact AssignCode match.
        if (TextUtils.isEmpty(requestId) || TextUtils.isEmpty(assignCode)
                || TextUtils.isEmpty(deviceId))
            return null;
        return findMatchingFrame(null, requestId, assignCode, deviceId);
    }

    /**
     * バイト単位で比較するメソッド
     * 
     * @param frame 受信フレーム
     * @return マッチしたアプリケーション情報
     */
    public synchronized ServiceInfo getFilteredFrame(byte[] frame, String deviceId) {
        // With no assign code given, an AcceptRange entry accepts only through * or
        // AddressCipher.verifyAddress on the frame.
        if (frame == null || frame.length == 0 || TextUtils.isEmpty(deviceId))
            return null;
        return findMatchingFrame(frame, null, null, deviceId);
    }

    /**
     * プロバイダコードをJSONでPOSTする
     * 
     * @param providerCode プロバイダコード
     * @param url 送信先URL
     * @param timeOutSec 読み込みタイムアウト（秒）
     * @return レスポンス。失敗時はnull
     */
    public synchronized HttpResponse postProviderRequest(String providerCode, String url,
            int timeOutSec) {
        // A new client is made per call; the finally block aborts the request if needed and shuts
        // down the connection manager on every path.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost request = new HttpPost(url);
        HttpResponse response = null;
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("ProviderCode", providerCode); //プロバイダーコード
        postParam.put("Platform", "Android"); //プラットフォーム（Androidの場合は"Android"固定）
        postParam.put("ISUV", HttpUtils.md5Hex(DeviceIdStore.getDeviceId3(context)));

        JSONObject jsonObj = new JSONObject(postParam);
        try {
            StringEntity uuid = new StringEntity(jsonObj.toString(), org.apache.http.protocol.HTTP.UTF_8);
            uuid.setContentType("application/json");
            request.setEntity(uuid);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectTimeoutMs);
            // The read timeout is given in seconds and converted to milliseconds; 10 gives 10000.
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeOutSec * 1000);
            response = httpClient.execute(request);
        } catch (UnsupportedEncodingException e1) {
            e1.toString();
        } catch (ClientProtocolException e2) {
            e2.toString();
        } catch (IOException e3) {
            e3.toString();
        } catch (Exception e4) {
            e4.toString();
        } finally {
            if (!request.isAborted()) {
                request.abort();
            }
            if (httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return response;
    }

    /**
     * @param rawData
     * @return boolean 正しいフレームが入っていればtrue。なければfalse
     */
    public boolean isFrameValid(EncryptedPayload rawData) {
        // Valid only when the code is in the table and the data length equals that code's length;
        // getRangeValue applies the same test.
        if (rawData.rawData == null)
            return false;
        SparseArray ranges = getCodeTable(false);
        CodeRange range = (CodeRange) ranges.get(rawData.code);
        if (range == null) {
            return false;
        }
        return rawData.getData().length == range.length;
    }

    /**
     * アプリケーション情報をDBにセーブする
     * 
     * @param info プロバイダ情報
     * @return 成功・失敗
     */
    public synchronized boolean setApplicationData2(ServiceInfo info) {
        String log;
        log = "setApplicationData():" + info.assignCode;

        AppInfoDatabase packageDb = AppInfoDatabase.getInstance(context);

        // Success means saveAppInfo returned exactly 1; the code table is rebuilt either way so
        // validity and bundle lookups see the change.
        boolean result = 1 == packageDb.saveAppInfo(info);
        getCodeTable(true); // CodeRangeの更新
        return result;
    }

    /**
     * バイト単位で比較し、その情報をもとにアドレス情報を比較し、マッチしたアプリケーション情報を複数返すメソッド
     * 
     * @param frame 受信後のフレームバイトデータ
     * @return マッチしたアプリケーション情報
     */
    public synchronized ServiceInfo[] getFilteredFrames(byte[] frame) {
        ServiceInfo[] filteredInfo;
        // Frame-only matching, with no device filtering and no narrowing to one record.
        filteredInfo = filterFrames(frame, null, null);
        return filteredInfo;
    }

    /**
     * @param rawData
     * @return int そのアドレスデータのBundle値。なければ0
     */
    public int getRangeValue(EncryptedPayload rawData) {
        // Returns 0 for missing data, an unknown code or a length mismatch.
        if (rawData.rawData == null)
            return 0;
        SparseArray ranges = getCodeTable(false);
        CodeRange range = (CodeRange) ranges.get(rawData.code);
        if (range != null && rawData.getData().length == range.length) {
            return range.value;
        }
        return 0;
    }

    /**
     * パッケージ名からアプリケーション情報をDBから削除する
     * 
     * @param packageName 対象アプリケーションのパッケージ名
     * @return true:成功 false:失敗
     */
    public synchronized boolean deleteApplicationData2(String packageName) {
        String log;
        log = "deleteApplicationData():" + packageName;

        AppInfoDatabase packageDb = AppInfoDatabase.getInstance(context);

        // Same pattern as setApplicationData2: success means deleteAppInfo returned exactly 1, and
        // the code table is rebuilt regardless.
        boolean result = 1 == packageDb.deleteAppInfo(packageName);
        getCodeTable(true); // CodeRangeの更新
        return result;
    }
}
