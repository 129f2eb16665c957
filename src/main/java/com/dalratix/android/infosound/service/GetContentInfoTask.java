/*
 * Task that fetches content list information, either by start index and count or by a unique ID
 * and key, and turns the result into an error for callers not on the allowed package list.
 * getContentInfo picks the source and asks the owner for the package names tied to the result
 * code. It converts the result when the caller is absent and reports the final result, with the
 * request time, to the owner's status holder. execute returns the result of executeSync cast to
 * ApiResult, and compute runs getContentInfo.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.List;

public final class GetContentInfoTask extends InfosoundServiceTask {

    /**
     * ログ用タグ
     */
    private final String tag = "InfosoundServiceTaskManager."
            + getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * 開始インデックス。
     */
    private final int startIndex;

    /**
     * データ有効数
     */
    private final int count;

    /**
     * ユニークIDを元にコンテンツ情報を取得するか。
     */
    private final boolean byUniqueId;

    /**
     * ユニークID
     */
    private final String uniqueId;

    /**
     * 検索キー
     */
    private final String uniqueKey;

    /**
     * この Task を所有する ServiceTaskManager。
     */
    final ServiceTaskManager owner;

    /**
     * コンストラクター。
     *
     * @param taskmgr Source ServiceTaskManager。
     * @param context Context。
     * @param request リクエスト情報
     * @param startIndex 開始インデックス。
     * @param count データ有効数
     */
    GetContentInfoTask(ServiceTaskManager taskmgr, Context context, final CommandRequestInfo request,
            final int startIndex, final int count) {
        super(taskmgr, ServiceRequestType.TYPE_GET_CONTENTINFO, context, request);

        this.owner = taskmgr;
        this.startIndex = startIndex;
        this.count = count;

        byUniqueId = false;
        uniqueId = null;
        uniqueKey = null;
    }

    /**
     * コンストラクター。
     *
     * @param taskmgr Source ServiceTaskManager。
     * @param context Context。
     * @param request リクエスト情報
     * @param uniqueId ユニークID
     * @param uniqueKey 検索キー
     * @param count データ有効数
     */
    GetContentInfoTask(ServiceTaskManager taskmgr, Context context, final CommandRequestInfo request,
            final String uniqueId, final String uniqueKey, final int count) {
        super(taskmgr, ServiceRequestType.TYPE_GET_CONTENTINFO_WITH_UNIQUE_ID,
                context, request);

        this.owner = taskmgr;
        // -1 marks the start index as not used; in this mode uniqueId, uniqueKey and count drive
        // the query.
        this.startIndex = -1;
        this.uniqueId = uniqueId;
        this.uniqueKey = uniqueKey;
        this.count = count;

        byUniqueId = true;

    }

    /**
     * コンテンツリスト情報を取得します。
     */
    private ApiResult getContentInfo() {

        ThreadLog.d(tag);
        String message = "onCall " + this.startIndex + " / " + this.count;

        ApiResult ret;
        if (byUniqueId) {

            // A new ServiceTask is built and run synchronously on each call, with count and the
            // caller's command name passed along.
            ret = new ServiceTask(owner, uniqueId, uniqueKey, count, requestInfo.commandName).execute();

        } else {

            ret = owner.requestContentInfo(startIndex, count, requestInfo.commandName);
        }

        // The result code picks the package list here and is used again below as a history ID.
        List clientList = owner.getBindOrAssignablePackageNames(ret.getResultCode());

        // クライアントがリストに含まれない場合は結果を変換する
        if (!ServiceTaskManager.isStringContains(requestInfo.commandName, clientList) &&
            (!byUniqueId || owner.contentStore.getHistoryById(ret.getResultCode()) != null)) {

            // Converts only when the caller's command name is missing from the list and, in
            // unique-ID mode, a history entry exists with the result code as its ID. For example,
            // in unique-ID mode with no such entry the result is kept even for an unlisted caller,
            // while index mode always converts for an unlisted caller.
            ret = ServiceTaskManager.convertToErrorResult(ret);
        }

        // ステータス管理へ通知します。
        owner.statusHolder.notifyContentInfo(ret, requestInfo.requestTime);

        ThreadLog.d(tag);
        String resultMessage = "onCall ret : " + ret;

        return ret;
    }

    @Override
    public final Object execute() {
        // The cast fixes the returned object as an ApiResult.
        return (ApiResult) executeSync();
    }

    @Override
    protected final Object compute() {
        return getContentInfo();
    }
}
