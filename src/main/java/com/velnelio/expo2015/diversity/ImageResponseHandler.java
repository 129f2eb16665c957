/*
 * Turns an HTTP response into a thumbnail. On status 200 it decodes the body as RGB_565 and scales
 * it uniformly so its height equals the cache's imageSize, which keeps the aspect ratio. Any other
 * status, or bytes that fail to decode, yields null.
 */
package com.velnelio.expo2015.diversity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

final class ImageResponseHandler implements ResponseHandler {
    final ImageDownloader downloader;

    ImageResponseHandler(ImageDownloader d) {
        downloader = d;
    }

    @Override
    public final Object handleResponse(HttpResponse response) throws IOException {
        Bitmap bitmap = null;
        switch (response.getStatusLine().getStatusCode()) {
            case 200:
                byte[] responseBytes = EntityUtils.toByteArray(response.getEntity());
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four, which halves what each entry
                // costs against the byte-sized cache.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap temp = BitmapFactory.decodeByteArray(responseBytes, 0, responseBytes.length, options);
                if (temp == null) break;
                Matrix matrix = new Matrix();
                // The scale comes from the height alone: with imageSize 180, a 240-wide, 360-high
                // image gets scale 0.5 and becomes 120 by 180.
                float scale = downloader.cache.imageSize / (float) temp.getHeight();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
                // createBitmap can return the source itself when no change is needed, so the
                // source is recycled only when a new bitmap was made.
                if (bitmap != temp) temp.recycle();
                break;
            case 404:
                new StringBuilder("image not found:").append(downloader.imageId);
                // falls through
            default:
                new StringBuilder("unknown error:").append(downloader.imageId).append(" code:").append(response.getStatusLine().getStatusCode());
                break;
        }
        return bitmap;
    }
}
