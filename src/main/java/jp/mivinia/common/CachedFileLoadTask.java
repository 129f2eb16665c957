/*
 * Decodes a file from the app cache directory on a background thread and puts the result in
 * ImageLoader's memory cache. Back on the UI thread it shows the bitmap through
 * ImageLoader.showBitmap, or the error drawable if decoding gave nothing. In both cases it then
 * stops ImageLoader tracking the view.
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

final class CachedFileLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private final Context context;
	private final ImageView imageView;
	private final String fileName;
	private final Drawable imageLoadingError;

	CachedFileLoadTask(Context c, String fileName, ImageView imageView, Drawable error) {
		super();
		this.context = c;
		this.fileName = fileName;
		this.imageView = imageView;
		this.imageLoadingError = error;
	}

	@Override
	protected Bitmap doInBackground(Void... unused) {
		return loadFromCache();
	}

	@Override
	protected void onPostExecute(Bitmap resultBitmap) {
		LogUtil.logTrace();
		// showBitmap applies the bitmap only while the view's tag still equals fileName, so a view
		// rebound to another image meanwhile keeps its newer content.
		if (resultBitmap == null) {
			// 画像セットできなかったらエラー画像をセット
			imageView.setImageDrawable(imageLoadingError);
		} else {
			// 現在のファイル名と異なる場合がある
			ImageLoader.showBitmap(imageView, fileName, resultBitmap);
		}
		// 設定されたので追跡解除
		ImageLoader.untrackImageView(imageView);
	}

	/**
	 * ローカルにキャッシュされていればキャッシュから開く.
	 * 
	 * @return bitmap Bitmapイメージ
	 */
	private Bitmap loadFromCache() {
		LogUtil.logTrace();
		Bitmap cachedImage = null;
		String file = new File(this.context.getCacheDir(), this.fileName).getPath();
		try {
			cachedImage = BitmapFactory.decodeFile(file);
			ImageLoader.cacheBitmap(fileName, cachedImage);
		} catch (OutOfMemoryError e) {
			// Only OutOfMemoryError is caught; null is then returned and onPostExecute shows the
			// error drawable.
			LogUtil.logError("set local cache image view out of memory. file is [" + this.fileName + "]", e);
		}

		return cachedImage;
	}
}
