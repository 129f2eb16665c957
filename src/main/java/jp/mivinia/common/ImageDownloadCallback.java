/*
 * Network callback for one URL requested through ImageLoader.loadImage. It shows the loading
 * drawable when the request starts. On success it decodes the body down-sampled toward
 * maxWidth/maxHeight, saves it in the cache directory, stores it in the memory cache and shows it;
 * otherwise it shows the error drawable. Every outcome removes the URL from ImageLoader's pending
 * list, updates the requesting view, then serves each view recorded in ImageLoader.viewFileNames
 * against the same URL and untracks them.
 */
package jp.mivinia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.co.fenrenix.library.network.LogUtil;

final class ImageDownloadCallback implements RequestCallback {

	private final ImageView imageView;
	private final Drawable loadingDefaultDrawable;
	private final String url;
	/**
	 * Used only to choose the decode sample size; a zero or negative value disables down-sampling
	 * for that dimension.
	 */
	private final float maxWidth;
	private final float maxHeight;
	private final Context context;
	private final Drawable errorDrawable;

	ImageDownloadCallback(final ImageView imageView, final Drawable defaultDrawable, final String url,
			final float maxWidth, final float maxHeight, final Context context, final Drawable errorDrawable) {
		this.imageView = imageView;
		this.loadingDefaultDrawable = defaultDrawable;
		this.url = url;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.context = context;
		this.errorDrawable = errorDrawable;
	}

	@Override
	public final void onStart() {
		LogUtil.logTrace();
		// The loading drawable stays until onSuccess, onFailure or onError replaces it.
		if (imageView != null) {
			// 読込中画像セット
			imageView.setImageDrawable(loadingDefaultDrawable);
		}
	}

	@Override
	public final void onError(Exception e) {
		// 画像セット失敗
		LogUtil.logError("set image failed.", e);

		if (imageView != null) {
			// エラー画像セット
			imageView.setImageDrawable(errorDrawable);
		}

		// ダウンロードキューから削除
		ImageLoader.removePending(url);
		// ダウンロード予約されていたコントロールへのセットと、追跡解除
		List finishedControls = new ArrayList();
		// Matching views are collected first and untracked in a second loop, because removing keys
		// from viewFileNames while iterating its keySet would throw
		// ConcurrentModificationException.
		for (Object control : ImageLoader.viewFileNames.keySet()) {
			Object fileName = ImageLoader.viewFileNames.get(control);
			// Map values are the URLs passed to trackImageView, so they are compared with url, not
			// with a file name.
			if (!url.equals(fileName)) {
				continue;
			}
			ImageView targetView = (ImageView) control;
			targetView.setImageDrawable(errorDrawable);
			finishedControls.add(targetView);
		}
		for (Object control : finishedControls) {
			ImageView endedView = (ImageView) control;
			ImageLoader.untrackImageView(endedView);
		}
		finishedControls.clear();
	}

	@Override
	public final void onFailure(Response result) {
		// 画像セット失敗
		LogUtil.logWarn("set image failed.");

		if (imageView != null) {
			// エラー画像セット
			imageView.setImageDrawable(errorDrawable);
		}

		// ダウンロードキューから削除
		ImageLoader.removePending(url);
		// ダウンロード予約されていたコントロールへのセットと、追跡解除
		for (Object control : ImageLoader.viewFileNames.keySet()) {
			Object fileName = ImageLoader.viewFileNames.get(control);
			if (!url.equals(fileName)) {
				continue;
			}
			ImageView targetView = (ImageView) control;
			targetView.setImageDrawable(errorDrawable);
		}
		// 追跡解除
		List finishedControls = new ArrayList();
		// Same matching as the loop above, repeated only to collect views to untrack; untracking
		// inside the first loop would modify the keySet being iterated.
		for (Object control : ImageLoader.viewFileNames.keySet()) {
			Object fileName = ImageLoader.viewFileNames.get(control);
			if (!url.equals(fileName)) {
				continue;
			}
			ImageView targetView = (ImageView) control;
			finishedControls.add(targetView);
		}
		for (Object control : finishedControls) {
			ImageView endedView = (ImageView) control;
			if (endedView != null) {
				ImageLoader.untrackImageView(endedView);
			}
		}
		finishedControls.clear();
		finishedControls = null;
	}

	@Override
	public final void onSuccess(Response result) {
		// メイン処理
		LogUtil.logTrace();

		Bitmap downloadedBitmap = null;
		try {
			// Cleared for a null response or any status other than 200, including 304. Nothing is
			// then decoded, and downloadedBitmap stays null.
			boolean modified = true;
			// ファイルフォーマット設定
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			{
				// URLから、出力形式を変更する
				String targetURL = url.toUpperCase(Locale.JAPAN);
				// Extension checks ignore case, and any other ending keeps PNG, so the saved file
				// is PNG-encoded whatever its name.
				if (targetURL.endsWith(".PNG")) // PNG
				{
					format = Bitmap.CompressFormat.PNG;
				} else if (targetURL.endsWith(".JPG") || targetURL.endsWith(".JPEG")) // JPEG
				{
					format = Bitmap.CompressFormat.JPEG;
				}
			}

			// ビットマップをダウンロードするか
			if (result == null) {
				modified = false;
				LogUtil.logDebug("http result is null.");
			} else if (result.statusCode == 304) {
				modified = false;
				LogUtil.logDebug("image is not modified.");
			} else if (result.statusCode != 200) {
				modified = false;
				LogUtil.logWarn("error set image. " + url);
			}

			if (modified) {
				FileOutputStream fileOut = null;
				try {
					// 画像サイズのみ取得
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass fills only outWidth/outHeight and allocates no pixels.
					options.inJustDecodeBounds = true;
					byte[] data = result.rawBody;
					BitmapFactory.decodeByteArray(data, 0, data.length, options);
					// 割合算出
					float ratioWidth = maxWidth <= 0 ? 1 : (float) options.outWidth / maxWidth;
					float ratioHeight = maxHeight <= 0 ? 1 : (float) options.outHeight / maxHeight;
					LogUtil.logDebug("image view max size [w=" + maxWidth + "][h=" + maxHeight + "]");
					LogUtil.logDebug("download image size [w=" + options.outWidth + "][h=" + options.outHeight + "]");
					LogUtil.logDebug("original scale [w=" + ratioWidth + "][h=" + ratioHeight + "]");

					// 画像セット
					options = new BitmapFactory.Options();
					options.inPurgeable = true;
					// 縮尺設定（小さい方の割合を使用）
					int ratio = 1;
					// The smaller ratio is used so neither side falls below its max, and the loop
					// picks the largest power of two not above its floor. For example, 850x400
					// into 100x100 gives ratios 8.5 and 4.0, so wh is 4.0 and ratio is 4.
					// inSampleSize goes to 2, then 4, and stops at 8, decoding about 212x100.
					float wh = ratioWidth > ratioHeight ? ratioHeight : ratioWidth;
					// When both ratios are at most 2, or wh is below 2, inSampleSize stays 1 and
					// the image decodes at full size.
					if (ratioWidth > 2 || ratioHeight > 2) {
						ratio = (int) Math.floor(wh);
						options.inSampleSize = 1;
						int tmp = 2;
						for (int i = 0; i <= ratio; i++) {
							if (tmp > ratio) {
								break;
							}
							options.inSampleSize = tmp;
							tmp *= 2;
						}
					}

					LogUtil.logDebug("bitmap decode scale=" + options.inSampleSize);

					// inSampleSize only divides by that power of two; the result is not scaled to
					// the exact max size.
					downloadedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					File cacheDir = this.context.getCacheDir();
					// Later requests look for this file through CommonUtils.hasCachedFile, using
					// the name from ImageLoader.lastPathSegment.
					String lastPathSegment = CommonUtils.lastPathSegment(url);
					File f = new File(cacheDir, lastPathSegment);
					fileOut = new FileOutputStream(f.getPath());
					// Quality 100 only affects JPEG; PNG output is lossless.
					downloadedBitmap.compress(format, 100, fileOut);
					fileOut.flush();
				} catch (OutOfMemoryError oome) {
					LogUtil.logError("set download image out of memory. url is [" + url + "]", oome);
				} catch (IOException ioe) {
					LogUtil.logException("save image failed.", ioe);

				} finally {
					if (fileOut != null) {
						try {
							fileOut.close();
						} catch (IOException e) {
							LogUtil.logInfo("i/o error.");
						}
					}
				}
			}
		} catch (Exception e) {
			// Any other exception is logged, and control still reaches the view updates below with
			// whatever downloadedBitmap holds.
			LogUtil.logError("error load image." + url, e);
		}

		// URLからファイルを抽出
		String fileName = ImageLoader.lastPathSegment(url);
		// 同じURLを持つビットマップをセット
		if (downloadedBitmap != null) {
			// fileName equals the tag loadImage gave the view, so showBitmap accepts the bitmap
			// only if the view has not been rebound since.
			if (imageView != null) {
				ImageLoader.showBitmap(imageView, fileName, downloadedBitmap);
			}
			// 保持
			ImageLoader.cacheBitmap(fileName, downloadedBitmap);
		} else {
			LogUtil.logDebug("set default image.");
			if (imageView != null) {
				imageView.setImageDrawable(errorDrawable);
			}
		}

		// ダウンロードキューから削除
		ImageLoader.removePending(url);

		// ダウンロード予約されていたコントロールへのセットと、追跡解除
		List finishedControls = new ArrayList();
		// Each waiting view gets the same bitmap object, through the same tag check in showBitmap.
		for (Object control : ImageLoader.viewFileNames.keySet()) {
			Object file = ImageLoader.viewFileNames.get(control);
			if (!url.equals(file)) {
				continue;
			}
			ImageView view = (ImageView) control;
			if (downloadedBitmap != null) {
				ImageLoader.showBitmap(view, fileName, downloadedBitmap);
			} else {
				view.setImageDrawable(errorDrawable);
			}
			// 送信完了したので削除
			finishedControls.add(view);
		}
		for (Object endedView : finishedControls) {
			ImageView finishedView = (ImageView) endedView;
			if (finishedView != null) {
				ImageLoader.untrackImageView(finishedView);
			}
		}
		finishedControls.clear();
		finishedControls = null;
	}
}
