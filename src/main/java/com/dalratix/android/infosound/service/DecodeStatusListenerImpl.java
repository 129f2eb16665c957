/*
 * Receives decoder callbacks and turns them into state changes and listener notifications on the
 * owning ServiceTaskManager. A start moves the owner's status to a state that carries the current
 * detector. A stop returns it to idle when the status code is 3, which means detecting, and
 * decoded bytes are handed on only while that code is 3. The detector field must be set before
 * decoding starts, because onStart and onData both read it.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.api.error.DetectingError;
import com.dalratix.android.infosound.service.decode.DecodeCallback;
import com.dalratix.android.infosound.service.decode.DecodeEvent;
import com.dalratix.android.infosound.service.util.ThreadLog;

final class DecodeStatusListenerImpl implements DecodeCallback {

    /**
     * ログ用タグ
     */
    private static final String TAG = "InfosoundServiceTaskManager.DecodeStatusListener";

    /**
     * 検出中サーバー情報
     */
    ServerInfo detector;

    /**
     * この DecodeStatusListenerImpl を所有する ServiceTaskManager。
     */
    final ServiceTaskManager owner;

    DecodeStatusListenerImpl(final ServiceTaskManager owner) {
        this.owner = owner;
    }

    /**
     * ServiceTaskManager から生成するためのコンストラクタ。
     */
    DecodeStatusListenerImpl(final ServiceTaskManager owner, byte unused) {
        // The byte argument is ignored, so both constructors produce the same object.
        this(owner);
    }

    /**
     * デコード開始時
     */
    @Override
    public final void onStart() {

        ThreadLog.d(TAG);
        // Passes the detector as it is at this moment; error code 0 and a null error mark a normal
        // start.
        owner.statusHolder.setState(new ServiceStateWithInfo(detector), 0, null);
    }

    /**
     * デコードエラー時
     * @param errorCode Int
     */
    @Override
    public final void onProgress(final int errorCode) {
        ThreadLog.d(TAG);
        String message = "onDecodeError : " + errorCode;
        // Without a listener the code is dropped.
        if (owner.listener != null) {
            owner.listener.notifyState(errorCode);
        }
    }

    /**
     * デコード停止時
     * @param event DecodeEvent
     */
    @Override
    public final void onEvent(final DecodeEvent event) {
        ThreadLog.d(TAG);
        String message = "onStopDecoding : " + event;

        int errorCode         = 0;
        DetectingError error = null;
        // Only INIT_ERR counts as an error; every other event stops with code 0 and no error
        // object.
        switch (event) {
            case INIT_ERR:
                // 検出エラー
                errorCode = 2;
                error = new DetectingError();
                break;
            default:
                break;
        }

        // When detecting, the state drops to idle and carries any error along. When not detecting,
        // an INIT_ERR goes straight to the listener instead, and any other event does nothing.
        if (owner.statusHolder.state.getCode() == 3) {

            // 検出中の場合
            owner.statusHolder.setState(new IdleServiceState(), errorCode, error);
        } else if (errorCode == 2) {

            if (owner.listener != null) {
                owner.listener.notifyFailure(error);
            }
        }
    }

    /**
     * デコード結果
     * @param decodedData byte デコード結果
     */
    @Override
    public final void onData(final byte[] decodedData) {
        ThreadLog.d(TAG);
        // The state check and the hand-off happen under the same taskLock hold, so no other code
        // holding taskLock can change the state between them.
        synchronized (owner.taskLock) {
            ThreadLog.d(TAG);
            ServiceState current = owner.statusHolder.state;
            if (current.getCode() != 3) {
                ThreadLog.d(TAG);
                String message = " not detecting .. state :" + current;
                return;
            }
            // Uses the detector's name and port, so detector must not be null when data arrives
            // while detecting.
            ServiceTaskManager.onDecodeCommon(owner, decodedData, detector.name, detector.port);
        }
        ThreadLog.d(TAG);
    }
}
