/*
 * Rebuilds the view's list of frames from a fixed list of bitmaps whenever the drawing surface
 * changes; creating or destroying the surface does nothing.
 */
package com.velnelio.expo2015;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.util.List;

final class AutoScrollSurfaceCallback implements SurfaceHolder.Callback {
    final AutoScrollImageView view;

    private final List bitmaps;

    AutoScrollSurfaceCallback(AutoScrollImageView view, List bitmaps) {
        super();
        this.view = view;
        this.bitmaps = bitmaps;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Clearing first keeps repeated surface changes from stacking up frames: two bitmaps give
        // two frames, each using the view's current imageWidth as its offset.
        this.view.images.clear();
        int index = 0;

        while (index < this.bitmaps.size()) {
            this.view.images.add(new ScrollFrame(this.view, (Bitmap) this.bitmaps.get(index), this.view.imageWidth));
            ++index;
        }

    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }
}
