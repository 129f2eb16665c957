/*
 * Receives the camera's auto-focus completion and only logs it, whatever the outcome.
 */
package jp.mivinia.chameleon;

import android.hardware.Camera;

import jp.co.fenrenix.library.network.LogUtil;

final class AutoFocusListener implements Camera.AutoFocusCallback {

    @Override
    public final void onAutoFocus(final boolean success, final Camera camera) {

        LogUtil.logTrace();
    }

    final CameraAnalyzer analyzer;

    AutoFocusListener(final CameraAnalyzer analyzer) {
        this.analyzer = analyzer;
    }
}
