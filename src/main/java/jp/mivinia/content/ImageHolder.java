/*
 * Tag stored on each grid cell, keeping its ImageView for reuse.
 */
package jp.mivinia.content;

import android.widget.ImageView;

public final class ImageHolder {
    public ImageView imageView;
}
