/*
 * Drives AutoScrollImageView's scrolling by reading that view's fields directly: its surface
 * holder, paints, measured size, scroll step and image list. It also rewrites the order of that
 * list as frames leave the left edge. A pass that gets no canvas, or that throws, draws nothing,
 * and passes are spaced to about 33 ms.
 */
package com.velnelio.expo2015;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

/**
 * Render loop for AutoScrollImageView that keeps running while view.worker is non-null. Each
 * pass clears the surface, draws every frame and shifts it left by scrollStep.
 */
final class AutoScrollDrawer implements Runnable {

    final AutoScrollImageView view;


    AutoScrollDrawer(AutoScrollImageView parent) {
        this.view = parent;
    }

    @Override
    public final void run() {
        // Re-checked before each pass, so setting view.worker to null ends the loop after the
        // current pass and its sleep.
        while (view.worker != null) {
            // Centers images vertically in the height surfaceChanged last recorded. For example,
            // imageHeight 200 and imageSize 100 give imageY 50.
            float imageY = view.imageHeight / 2.0f - view.imageSize / 2.0f;
            long startTime = System.currentTimeMillis();
            Canvas canvas = null;
            try {
                canvas = view.surfaceHolder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    float pos = 0;
                    for (int i = 0; i < view.images.size(); ++i) {
                        ScrollFrame frame = (ScrollFrame) view.images.get(i);

                        // Stops at the first missing frame or bitmap, or once the previous frame's
                        // offset leaves no room for another square plus three paddings. For
                        // example, imageWidth 1000, imageSize 100 and imagePadding 10 stop the
                        // loop when pos exceeds 870.
                        if (null == frame || null == frame.bitmap || (pos + view.imageSize + view.imagePadding * 3 > view.imageWidth)) {
                            break;
                        }

                        canvas.drawRect(frame.offset, imageY
                                , frame.offset + view.imageSize, imageY + view.imageSize, view.fillPaint);
                        canvas.drawBitmap(frame.bitmap, view.imagePadding + frame.offset, imageY + view.imagePadding, view.borderPaint);

                        frame.offset -= view.scrollStep;
                        pos = frame.offset;

                        // A frame fully past the left edge moves to offset imageWidth and to the
                        // list's end. i is stepped back so the element that slid into index i is
                        // still drawn this pass, and the moved frame can be reached again at the
                        // tail.
                        if (frame.offset < -view.imageSize) {
                            frame.offset = view.imageWidth;
                            view.images.remove(i);
                            view.images.add(frame);
                            pos = 0;
                            --i;
                        }
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                if (canvas != null) {
                    view.surfaceHolder.unlockCanvasAndPost(canvas);
                }

                long diff = System.currentTimeMillis() - startTime;

                // about 30 frames per second
                long sleepms = 33 - diff;

                // A pass that took 33 ms or longer gets no sleep; a 12 ms pass sleeps 21 ms.
                if (sleepms > 0) {
                    try {
                        Thread.sleep(sleepms);
                    } catch (InterruptedException e) {
                        e.getMessage();
                    }
                }
            }
        }
    }
}
