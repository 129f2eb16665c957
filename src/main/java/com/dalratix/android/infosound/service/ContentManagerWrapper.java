/*
 * Wraps one HistoryManager so that every history read and write made through it runs inside one
 * private lock, one call at a time. Each method builds log text, then enters the lock for a single
 * HistoryManager call. setContent is the exception and may make two calls there. The result comes
 * back unchanged. List results are also passed to ServiceTaskManager.joinToString to build their
 * log text after the lock is released.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.history.HistoryManager;
import com.dalratix.android.infosound.service.model.ReceiveConfig;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.List;

final class ContentManagerWrapper {

    /**
     * ログ用タグ
     */
    private static final String TAG = "InfosoundServiceTaskManager.ContentManagerWrapper";

    /**
     * インスタンス
     */
    HistoryManager contentManager;

    /**
     * 排他制御用オブジェクト
     */
    private Object lock = new Object();

    /**
     * コンストラクタです。
     * @param context Context
     */
    public ContentManagerWrapper(Context context) {

        // Built once per wrapper, and every method below goes through this instance.
        contentManager = new HistoryManager(context);
    }

    /**
     * コンテンツリストデータを設定します。
     * @param decodedData List コンテンツリスト
     * @param contentUrl String コンテンツURL
     * @param isFromAlbum boolean
     * @param checkId 存在を確認する履歴ID(-1 の場合は確認しない)
     * @return 履歴ID、確認する履歴が存在しない場合は -2
     */
    public int setContent(List decodedData, String contentUrl, boolean isFromAlbum, int checkId) {
        ThreadLog.d(TAG);
        String message = "setContent : " + decodedData + " / " + contentUrl
                + " / " + isFromAlbum + " . " + checkId;
        int ret;
        // The existence check and the write share one hold of the lock, so no other call through
        // this wrapper can run between them.
        synchronized (lock) {
            // -1 skips the check, and any other value must name an existing entry. Example:
            // checkId 7 with no entry 7 returns -2 and stores nothing, while checkId -1 goes
            // straight to the write.
            if (checkId != -1) {
                ThreadLog.d(TAG);
                String existMessage = "isExistContentData : " + checkId;
                boolean result = contentManager.getHistoryEntryById(checkId) != null;
                ThreadLog.d(TAG);
                String existResultMessage = "isExistContentData ret : " + result;
                if (!result) {
                    ThreadLog.d(TAG);
                    // Returning here leaves the synchronized block, which releases the lock, and
                    // nothing has been written.
                    return -2;
                }
            }
            // The ID HistoryManager hands back is returned unchanged as the history ID.
            ret = contentManager.setContent(decodedData, contentUrl, isFromAlbum);
        }
        ThreadLog.d(TAG);
        String resultMessage = "setContent ret : " + ret;
        return ret;
    }

    public List getHistoryList(int id) {
        ThreadLog.d(TAG);
        String message = "deleteHistory : " + id;
        List ret;
        synchronized (lock) {
            // Looks up the ID list HistoryManager keeps for this ID; only the lookup is inside the
            // lock, and the logging after it is not.
            ret = contentManager.getHistoryIdsById(id);
        }
        ThreadLog.d(TAG);
        String resultMessage = "deleteHistory ret : " + ServiceTaskManager.joinToString(ret);
        return ret;
    }

    public List getHistoryListByName(String contentName) {
        ThreadLog.d(TAG);
        String message = "deleteHistory : " + contentName;
        List ret;
        synchronized (lock) {
            // Same lookup as above, keyed by the content name instead of an ID.
            ret = contentManager.getHistoryIdListByKey(contentName);
        }
        ThreadLog.d(TAG);
        String resultMessage = "deleteHistory ret : " + ServiceTaskManager.joinToString(ret);
        return ret;
    }

    public List getContentFilteredIds(String metadatasearchkey, int startindex) {
    	ThreadLog.d(TAG);
        String message = "getContentFilteredID : " + metadatasearchkey + " / " + startindex;
    	List ret;
        synchronized (lock) {
    	    // startindex is passed through unchanged, so any paging is decided inside
    	    // HistoryManager.
    	    ret = contentManager.getContentFilteredId(metadatasearchkey, startindex);
        }
	    ThreadLog.d(TAG);
        String resultMessage = "getContentFilteredID ret : " + ServiceTaskManager.joinToString(ret);
	    return ret;
    }

    public List getContentFilteredUniqueIds(String metadatasearchkey, String uniqueID) {
    	ThreadLog.d(TAG);
        String message = "getContentFilteredUniqueId : " + metadatasearchkey + " / " + uniqueID;
    	List ret;
        synchronized (lock) {
            // The search key and unique ID are forwarded as given; filtering happens inside
            // HistoryManager.
            ret = contentManager.getContentFilteredUniqueId(metadatasearchkey, uniqueID);
        }
        ThreadLog.d(TAG);
        String resultMessage = "getContentFilteredUniqueId ret : " + ServiceTaskManager.joinToString(ret);
        return ret;
    }

    public List getHistoryIdList(String metadatakeyitem, List uniqueValueList) {
    	ThreadLog.d(TAG);
        String message = "getHistoryIDList : " + metadatakeyitem + " / " + uniqueValueList;
    	List ret;
        synchronized (lock) {
    	    // The list of unique values is forwarded as the caller passed it, without copying or
    	    // checking it here.
    	    ret = contentManager.getHistoryIdList(metadatakeyitem, uniqueValueList);
        }
        ThreadLog.d(TAG);
        String resultMessage = "getHistoryIDList ret : " + ServiceTaskManager.joinToString(ret);
    	return ret;
    }

    public boolean updateModified(EncryptedPayload modification) {
        ThreadLog.d(TAG);
        String message = "updateModified : " + modification;
        boolean ret;
        synchronized (lock) {
            // The modification object is handed over whole, and the boolean reports what
            // HistoryManager says happened.
            ret = contentManager.updateContent(modification);
        }
        ThreadLog.d(TAG);
        String resultMessage = "updateModified ret : " + ret;
        return ret;
    }

    public ReceiveConfig getHistory(String extendedContentInfo, int checkId) {
        ThreadLog.d(TAG);
        String message = "getHistory : " + extendedContentInfo + " / " + checkId;
        ReceiveConfig ret;
        synchronized (lock) {
            // Unlike getHistoryById, this lookup takes the extended content info as well as the
            // ID.
            ret = contentManager.getHistoryEntry(extendedContentInfo, checkId);
        }
        ThreadLog.d(TAG);
        String resultMessage = "getHistory ret : " + ret;
        return ret;
    }

    public List getContentFilteredHistoryIds(int startindex) {
        ThreadLog.d(TAG);
        String message = "getContentFilteredHistoryID : " + startindex;
        List ret;
        synchronized (lock) {
            // Only the start index selects the IDs here; there is no search key.
            ret = contentManager.getContentFilteredHistoryId(startindex);
        }
        ThreadLog.d(TAG);
        String resultMessage = "getContentFilteredHistoryID ret : " + ServiceTaskManager.joinToString(ret);
        return ret;
    }

    /**
     * 履歴を取得します。
     * @param checkId Int 取得する履歴のID
     * @return ReceiveConfig 履歴
     */
    public ReceiveConfig getHistoryById(int checkId) {
        ThreadLog.d(TAG);
        String message = "getHistory : " + checkId;
        ReceiveConfig ret;
        synchronized (lock) {
            // This is the same lookup setContent uses for its existence check, and a null result
            // there is what makes setContent return -2.
            ret = contentManager.getHistoryEntryById(checkId);
        }
        ThreadLog.d(TAG);
        String resultMessage = "getHistory ret : " + ret;
        return ret;
    }

    /**
     * 最新のコンテンツ情報か判定します。
     * @param extendedContentInfo String 判定するコンテンツ情報
     * @param isFromAlbum int
     * @return Boolean true:最新のコンテンツ情報、false:最新ではないコンテンツ情報
     */
    public boolean isLatest(String extendedContentInfo, int isFromAlbum) {
        ThreadLog.d(TAG);
        String message = "isLatest : " + extendedContentInfo;
        boolean ret;
        synchronized (lock) {
            // isFromAlbum is an int here while setContent takes a boolean; it is forwarded as is.
            ret = contentManager.isCurrentContent(extendedContentInfo, isFromAlbum);
        }
        ThreadLog.d(TAG);
        String resultMessage = "isLatest ret : " + ret;
        return ret;
    }

}
