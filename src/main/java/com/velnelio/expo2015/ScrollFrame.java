/*
 * Pairs one bitmap with an integer offset and its owning AutoScrollImageView. The offset passed to
 * the constructor is the value kept.
 */
package com.velnelio.expo2015;

import android.graphics.Bitmap;

final class ScrollFrame {
    Bitmap bitmap;
    int offset;
    final AutoScrollImageView view;

    public ScrollFrame(AutoScrollImageView view, Bitmap bitmap, int offset) {
        super();
        this.view = view;
        this.offset = 0;
        this.bitmap = bitmap;
        this.offset = offset;
    }
}
