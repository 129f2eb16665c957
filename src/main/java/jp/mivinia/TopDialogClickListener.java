/*
 * A dialog button listener for TopActivity. Any button press, whatever its which value, hands
 * control to handlePendingTriggerAfterError. The dialog argument is not used.
 */
package jp.mivinia;

import android.content.DialogInterface;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * トップ画面のダイアログ操作のリスナー
 */
final class TopDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * トップ画面オブジェクト
     */
    final TopActivity activity;

    /*
     * TopDialogClickListener実行
     *
     * @param activ トップ画面オブジェクト
     */
    TopDialogClickListener(final TopActivity activ) {
        activity = activ;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        LogUtil.logTrace();
        activity.handlePendingTriggerAfterError();
    }
}
