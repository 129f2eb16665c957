/*
 * Starts a camera autofocus on the first event of each touch gesture. It reads the camera from the
 * shared CameraAnalyzer at that moment, so a camera opened or released later is picked up without
 * a new listener.
 */
package jp.mivinia.chameleon;

import android.view.MotionEvent;
import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * Focuses the camera again each time the preview surface is touched.
 */
final class AutoFocusTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {

        LogUtil.logTrace();

        // Only the touch-down starts a focus; the rest of the gesture is consumed without effect.
        if (event.getAction() == MotionEvent.ACTION_DOWN && analyzer.camera != null) {

            try {

                analyzer.camera.autoFocus(new AutoFocusListener(analyzer));

            } catch (final RuntimeException e) {

                // autoFocus fails while the preview is stopped, as it is during the contents
                // request.
                LogUtil.logWarn("autoFocus failed.");
            }
        }

        // Returning true for every action keeps the rest of the gesture coming to this listener.
        return true;
    }

    final CameraAnalyzer analyzer;

    AutoFocusTouchListener(final CameraAnalyzer analyzer) {
        this.analyzer = analyzer;
    }
}
