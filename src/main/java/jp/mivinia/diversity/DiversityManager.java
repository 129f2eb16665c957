/*
 * Queues content IDs as one comma-joined string and posts them to the server in a single JSON
 * request, using the static registering flag so that at most one post runs at a time.
 * addUnsentContentIds appends IDs to the string that CommonUtils stores. registerDiversity reads
 * the whole string, sets the flag and passes that exact string to a RegistrationCallback. That
 * callback removes the sent IDs, resets the flag and, on success, notifies the static listener. A
 * call made while a post is in flight returns at once and leaves new IDs queued for a later call.
 */
package jp.mivinia.diversity;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.PostRequest;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ダイバーシティ関連の処理を行うクラス
 */
public final class DiversityManager {
    /**
     * Read by RegistrationCallback.onSuccess when the post ends, not when it is sent; null means
     * no one is notified.
     */
    static DiversityListener listener = null;

    /**
     * Package-private so RegistrationCallback can reset it on error, success and failure; while it
     * stays true, registerDiversity returns without sending.
     */
    static boolean registering = false;

    /**
     * ダイバーシティ情報の登録処理を行います。
     * （コンテンツIDが複数設定された場合も１度のリクエストで登録されます）
     *
     * @param context
     */
    public synchronized static void registerDiversity(Context context)
    {
        LogUtil.logLocation();

        // The method is synchronized, but the async post outlives the lock, so this flag is what
        // holds back a second post until the callback clears it.
        if (registering) {
            LogUtil.logDebug("is registration processing now.");
            return;
        }

        registering = true;

        // IDリスト
        String unsentIdStr = CommonUtils.getUnsentContentIds(context);
        List<String> contentsIdList = null;
        if (CommonUtils.isEmpty(unsentIdStr))
        {
            LogUtil.logDebug("unsent content ids empty.");
            // No request is made on this path, so no callback will ever reset the flag; it must be
            // cleared here.
            registering = false;
            return;
        }

        // 未送信IDがある場合
        contentsIdList = Arrays.asList(unsentIdStr.split(","));
        LogUtil.logDebug("contentsIdList size=" + contentsIdList.size() + " toString=" + contentsIdList.toString());

        ApiRequests api = new ApiRequests();
        // The callback keeps the exact string sent, so it can later strip only that prefix: sent
        // "1,2" with "1,2,3" stored by then leaves "3" queued.
        RegistrationCallback callback = new RegistrationCallback(context, unsentIdStr);

        LogUtil.logLocation();
        LogUtil.logLocation();

        // 作成されたURLと、Callbackを渡してPostRequestを作成
        String url = String.format("https://api.service.example/mobile/users/%s/contents/diversity.json",
                CommonUtils.getUserCode(context));
        PostRequest request = new PostRequest(url, callback);
        // Adds HTTP 201 Created to the codes this request treats as success.
        request.addSuccessCode(HttpURLConnection.HTTP_CREATED);
        request.setContentType("application/json");

        // Body is {"view_code": ..., "content_codes": [...]}, so "12,34" becomes ["12","34"]; if a
        // put throws, the error is logged and whatever was already put is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("view_code", UserIdStore.getViewCode());

            if (contentsIdList != null) {
                JSONArray jsonArray = new JSONArray(contentsIdList);
                json.put("content_codes", jsonArray);
            }
        } catch(JSONException e) {
            LogUtil.logError("error json exception.", e);
        }

        // データをセット
        request.setJsonString(json.toString());

        // 非同期リクエストを提出
        request.startAsync();
    }

    /**
     * 未送信のコンテンツIDを追加し、結果をローカルストレージに保存
     * @param context
     * @param contentIds
     */
    public static void addUnsentContentIds(Context context, ArrayList<String> contentIds) {
        LogUtil.logLocation();

        // A null list only logs, and the stored string is left unchanged.
        if (contentIds != null) {
            LogUtil.logDebug("content:" + contentIds.toString());

            String unsentIdStr = CommonUtils.getUnsentContentIds(context);
            if (CommonUtils.isEmpty(unsentIdStr)) {
                unsentIdStr = "";
            }

            StringBuilder unsentIds = new StringBuilder();
            unsentIds.append(unsentIdStr);

            // A comma goes only between entries, and empty IDs are skipped: stored "1,2" plus
            // ["3","","4"] gives "1,2,3,4". Duplicates are kept as they are.
            for (String id : contentIds) {
                if (!CommonUtils.isEmpty(id)) {
                    if (unsentIds.length() > 0) {
                        unsentIds.append(",");
                    }
                    unsentIds.append(id);
                }
            }
            CommonUtils.setUnsentContentIds(context, unsentIds.toString());

        } else {
            LogUtil.logDebug("get content is null.");
        }
    }

    public static void setListener(DiversityListener listener) {
        LogUtil.logLocation();

        // Static, so there is one listener for the process; each call replaces the previous one.
        DiversityManager.listener = listener;
    }

    public static boolean isListenerNull() {
        LogUtil.logLocation();
        return listener == null;
    }
}
