/*
 * Task that reads the verified client list serial number from SoundPreferences using the owner's
 * context and returns it as a Long. execute does the read directly and compute returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.SoundPreferences;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class GetClientListSerialNumberTask extends InfosoundServiceTask {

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
    public GetClientListSerialNumberTask(ServiceTaskManager taskmgr, Context context, final CommandRequestInfo request) {
        super(taskmgr, ServiceRequestType.TYPE_GET_CLIENT_LIST_SERIAL_NUMBER, context, request);

        this.owner = taskmgr;
    }

    /**
     * 現在のクライアントアプリリスト情報のシリアルNOを取得します。
     */
    private Long getClientListSerialNumber() {
        ThreadLog.d("InfosoundServiceTaskManager");

        // Read again on each execution, so the value is whatever is stored at that moment; this
        // task keeps no copy.
        long ret = SoundPreferences.getVerifiedClientSerialNumber(owner.context);

        ThreadLog.d("InfosoundServiceTaskManager");
        String message = "execute ret : " + ret;

        return ret;
    }

    @Override
    public final Object execute() {
        return getClientListSerialNumber();
    }

    @Override
    protected final Object compute() {
        return null;
    }
}
