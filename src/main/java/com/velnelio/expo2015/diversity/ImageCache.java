/*
 * Shared state for thumbnail loading. It holds a bitmap LRU cache sized in bytes, the set of image
 * ids already requested, and the target height that ImageResponseHandler scales each download to.
 */
package com.velnelio.expo2015.diversity;

import android.app.ActivityManager;
import android.content.Context;
import android.util.LruCache;

import com.velnelio.expo2015.DiversityDimenResources;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public final class ImageCache {
    public LruCache cache;
    public ExecutorService executor;
    /**
     * Synchronized because ImageDownloader removes ids from worker threads; the linked set keeps
     * request order and ignores duplicate ids.
     */
    public Set<String> requestedIds = Collections.synchronizedSet(new LinkedHashSet<String>());
    public boolean paused;
    final float imageSize;
    private final int cacheSize;

    public ImageCache(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService("activity")).getMemoryClass();
        // The target height is the picture dimension minus the padding on both sides: 200 px minus
        // 2 × 10 px gives 180 px.
        imageSize = (float) (context.getResources().getDimensionPixelSize(DiversityDimenResources.diversity_finish_pic_size)
                - context.getResources().getDimensionPixelSize(DiversityDimenResources.diversity_finish_pic_padding) * 2);
        // One eighth of the app's memory class, converted from MB to bytes: a 64 MB class gives 64
        // × 1024 × 1024 / 8 = 8,388,608 bytes.
        cacheSize = memoryClass * 1024 * 1024 / 8;
        cache = new BitmapCache(this, cacheSize);
    }
}
