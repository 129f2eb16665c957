/*
 * Task that returns, boxed as an Integer, the activation error code the owner's application
 * manager holds for the requesting command name. execute runs the lookup directly and compute
 * returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class GetActivationErrorTask extends InfosoundServiceTask {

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
     */
    public GetActivationErrorTask(ServiceTaskManager taskmgr, Context context, final CommandRequestInfo request) {
        super(taskmgr, ServiceRequestType.TYPE_GET_ACTIVATION_ERROR, context, request);

        this.owner = taskmgr;
    }

    /**
     * アクティベーション応答を返却します。
     */
    private Integer getActivationError() {
        ThreadLog.d("InfosoundServiceTaskManager");

        // requestInfo comes from the base task, and its commandName chooses whose activation error
        // is read.
        int ret = owner.applicationManager.getActivationError(requestInfo.commandName);

        ThreadLog.d("InfosoundServiceTaskManager");
        String message = "execute ret : " + ret;

        return ret;
    }

    @Override
    public final Object execute() {
        return getActivationError();
    }

    @Override
    protected final Object compute() {
        return null;
    }
}
