/*
 * Background decode of a file in the app cache directory, used by ImageLoader.loadImage. On
 * completion it shows the bitmap through ImageLoader.showBitmap, or the error drawable when
 * decoding gave nothing, and then untracks the view. The decoded bitmap is put in the memory cache
 * on the background thread, so the next request for the same name is served from memory.
 */
package jp.mivinia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * イメージローダータスク.
 */
final class ImageFileLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private final Context context;
	private final ImageView imageView;
	private final String fileName;
	private final Drawable imageLoadingError;

	ImageFileLoadTask(Context c, String fileName, ImageView imageView, Drawable error) {
		super();
		context = c;
		this.fileName = fileName;
		this.imageView = imageView;
		imageLoadingError = error;
	}

	@Override
	protected Bitmap doInBackground(Void... unused) {
		return loadFromCache();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		LogUtil.logTrace();
		// A null result comes from a failed decode or an OutOfMemoryError caught in loadFromCache.
		if (result == null) {
			// 画像セットできなかったらエラー画像をセット
			imageView.setImageDrawable(imageLoadingError);
		} else {
			// 現在のファイル名と異なる場合がある
			ImageLoader.showBitmap(imageView, fileName, result);
		}
		// 設定されたので
		ImageLoader.untrackImageView(imageView);
	}

	/**
	 * ローカルにキャッシュされていればキャッシュから開く.
	 * 
	 * @return bitmap
	 */
	private Bitmap loadFromCache() {
		LogUtil.logTrace();
		Bitmap cachedImage = null;
		String file = new File(context.getCacheDir(), fileName).getPath();
		try {
			cachedImage = BitmapFactory.decodeFile(file);
			ImageLoader.cacheBitmap(fileName, cachedImage);
		} catch (OutOfMemoryError e) {
			// On out-of-memory, null is returned, so the view gets the error drawable.
			LogUtil.logError("set local cache image view out of memory. file is [" + fileName + "]", e);
		}

		return cachedImage;
	}
}
