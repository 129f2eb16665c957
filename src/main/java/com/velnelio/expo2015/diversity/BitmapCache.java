/*
 * An LRU cache of bitmaps whose size is counted in bytes. sizeOf charges each entry its Bitmap
 * byte count against maxSize, and entryRemoved recycles any bitmap that leaves the cache.
 */
package com.velnelio.expo2015.diversity;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapCache extends LruCache {
    final ImageCache owner;

    BitmapCache(ImageCache cache, int maxSize) {
        super(maxSize);
        owner = cache;
    }

    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        Bitmap bitmap = (Bitmap) oldValue;
        // LruCache calls entryRemoved on replacement and on explicit removal as well as on
        // eviction, so a replaced or removed bitmap is recycled too and must not be drawn
        // afterwards.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        return ((Bitmap) value).getByteCount();
    }
}
