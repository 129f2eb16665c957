/*
 * Task that returns, as a Double, the connection timeout held in the owner's token holder. execute
 * reads it directly and compute returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class GetConnectionTimeoutTask extends InfosoundServiceTask {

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
    public GetConnectionTimeoutTask(ServiceTaskManager taskmgr, Context context, final CommandRequestInfo request) {
        super(taskmgr, ServiceRequestType.TYPE_GET_CONNECTION_TIMEOUT, context, request);

        this.owner = taskmgr;
    }

    /**
     * 接続待機時間を返却します。
     */
    private Double getConnectionTimeout() {
        ThreadLog.d("InfosoundServiceTaskManager");

        // Read at call time from the shared token holder, so a later change there shows up in the
        // next request.
        double ret = owner.tokenHolder.timeoutSeconds;

        ThreadLog.d("InfosoundServiceTaskManager");
        String message = "execute ret : " + ret;

        return ret;
    }

    @Override
    public final Object execute() {
        return getConnectionTimeout();
    }

    @Override
    protected final Object compute() {
        return null;
    }
}
