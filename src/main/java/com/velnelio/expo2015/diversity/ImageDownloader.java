/*
 * A Runnable that fetches one thumbnail by id over HTTP unless it is already cached.
 * ImageResponseHandler decodes and scales the response, the result goes into the shared
 * ImageCache, and the id is then dropped from requestedIds. Each run uses its own HTTP client and
 * shuts its connections down afterwards.
 */
package com.velnelio.expo2015.diversity;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ImageDownloader implements Runnable {
    final ImageCache cache;
    final String imageId;

    public ImageDownloader(ImageCache owner, String imageId) {
        this.cache = owner;
        this.imageId = imageId;
    }

    @Override
    public final void run() {
        // A cache hit only clears the pending request; an interrupted thread skips the download
        // and leaves the id in requestedIds.
        if (cache.cache.get(imageId) != null) {
            cache.requestedIds.remove(imageId);
        } else if (!Thread.currentThread().isInterrupted()) {
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme("http");
            uriBuilder.encodedAuthority("images.example");
            // For id "abc" the path becomes "/image/abc-s.jpg".
            uriBuilder.path(String.format("/image/%s-s.jpg", imageId));
            new StringBuilder("start download:").append(uriBuilder.build().toString());
            HttpGet httpGet = new HttpGet(uriBuilder.build().toString());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                // execute hands the response to the handler and returns its result. That result is
                // null for a non-200 status or for undecodable bytes, so nothing is cached in
                // those cases.
                Bitmap bitmap = (Bitmap) httpClient.execute(httpGet, new ImageResponseHandler(this));
                if (bitmap != null) {
                    new StringBuilder("download finished:").append(imageId);
                    cache.cache.put(imageId, bitmap);
                }
                // Reached only when execute returns; on IOException the id stays in
                // requestedIds.
                cache.requestedIds.remove(imageId);
            } catch (IOException e) {
                e.getMessage();
            } finally {
                // Runs on every outcome, including IOException, so each per-run client releases
                // its connections.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }
}
