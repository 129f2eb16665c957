/*
 * LRU memory cache of bitmaps keyed by file name that weighs each entry in bytes, so maxSize is a
 * byte budget rather than an entry count.
 */
package jp.mivinia.common;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {
	BitmapLruCache(final int maxSize) {
		super(maxSize);
	}

	/**
	 * The byte count comes from whichever call the running API level provides.
	 */
	@Override
	protected final int sizeOf(final String key, final Bitmap value) {
		// ビットマップサイズ（レベル２～１１）
		int bitmapSize = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? value.getRowBytes()
				* value.getHeight()
				// ビットマップサイズ（レベル１２～１８）
				: Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? value.getByteCount()
				// ビットマップサイズ（レベル１９～）
						: value.getAllocationByteCount();

		return bitmapSize;
	}
}
