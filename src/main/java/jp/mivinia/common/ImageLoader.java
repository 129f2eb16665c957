/*
 * Static image loader that resolves a URL for an ImageView through three tiers. First comes an
 * in-memory byte-weighted LRU cache keyed by the URL's last path segment. Next is a file of that
 * name in the app cache directory, decoded by a background task. Last is an HTTP GET handed to a
 * callback. pendingFiles holds URLs being downloaded; views and progress bars that ask for a
 * pending URL are recorded against it in viewFileNames and barFileNames for the callback to
 * update. Each view is tagged with its file name at request time, and showBitmap and
 * setProgressVisibility act only while the tag still matches, which keeps recycled views from
 * showing stale images. The cache is created lazily by whichever load method runs first and is
 * shared by both.
 */
package jp.mivinia.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;

/**
 * 画像ローダ.
 */
public final class ImageLoader {
	/** メモリキャッシュ. */
	private static LruCache cache;

	/** 保留中のURL. */
	private static List pendingFiles = new ArrayList();

	/** ファイル名とビューの対応. */
	static Map viewFileNames = new HashMap();

	/** ファイル名とProgressbarの対応. */
	static Map barFileNames = new HashMap();

	/**
	 * クリア.
	 */
	public static void clearAll() {
		LogUtil.logTrace();

		if (pendingFiles != null) {
			if (!pendingFiles.isEmpty()) {
				pendingFiles.clear();
			}
			// Null is tolerated afterwards: queueDownload recreates the list, and isPending and
			// removePending treat null as empty.
			pendingFiles = null;
		}

		// Waiting views are blanked but stay in viewFileNames, so a finishing download can still
		// update them.
		if (viewFileNames != null && !viewFileNames.isEmpty()) {
			for (Object key : viewFileNames.keySet()) {
				ImageView imageView = (ImageView) key;
				if (imageView != null) {
					imageView.setImageDrawable(null);
				}
			}
		}

		if (barFileNames != null && !barFileNames.isEmpty()) {
			for (Object key : barFileNames.keySet()) {
			}
		}

		// キャッシュをクリア
		if (cache != null && cache.hitCount() > 0) {
			cache.evictAll();
		}
	}

	/**
	 * 画像の読み込み.<br>
	 * 
	 * @param c コンテキスト
	 * @param url URL
	 * @param imageView 画像ビュー
	 * @param errorDrawable 読み込みに失敗した場合に表示する画像
	 * @param maxWidth 最大幅（＞０）
	 * @param maxHeight 最大高さ（＞０）
	 */
	public static synchronized void loadImage(final Context c, final String url, final ImageView imageView, final Drawable defaultDrawable,
			final Drawable errorDrawable, final float maxWidth, final float maxHeight) {
		LogUtil.logTrace();

		// Invalid input ends with the error drawable on the view when there is one; nothing is
		// queued or tracked.
		if (c == null || url == null || imageView == null) {
			// パラメータ不正
			if (imageView != null)
				imageView.setImageDrawable(errorDrawable);
			return;
		}

		// For example, a memory class of 64 gives 64*1024*1024/8 = 8,388,608 bytes, or 8 MB. The
		// cache is never reset to null, so the first caller's size holds from then on.
		if (cache == null) {
			// キャッシュ使用可能メモリ（8分の1に設定する）
			ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
			int memclass = am.getMemoryClass();
			cache = new BitmapLruCache(memclass * 1024 * 1024 / 8);
		}

		// ファイル名を取得
		String fileName = lastPathSegment(url);

		// ビューに最新のファイル名をセット
		imageView.setTag(fileName);

		// メモリキャッシュに画像があれば取得
		Bitmap cachedImage = (Bitmap) cache.get(fileName);
		// Cache tiers use only the last path segment, while the pending check below uses the full
		// URL. So two URLs ending in the same name share cache entries but still download
		// separately. A memory hit also untracks the view, so a download still pending for a URL
		// it asked for earlier will no longer touch it.
		if (cachedImage != null) {
			// セット
			showBitmap(imageView, fileName, cachedImage);
			// 設定されたので削除
			untrackImageView(imageView);
			return;
		}

		// ローカルのキャッシュディレクトリにあれば取得
		if (CommonUtils.hasCachedFile(c, fileName)) {
			// The file decode runs off the UI thread, and its result is put in the memory cache,
			// so later requests for this name take the memory branch.
			LogUtil.logTrace();
			// ローカルにある場合（非同期で画像をセット）→ 完了後にキャッシュ
			ImageFileLoadTask asyncTask = new ImageFileLoadTask(c, fileName, imageView, errorDrawable);
			asyncTask.execute();
			return;
		}

		// すでにダウンロードキューに存在すれば再取得しない
		if (isPending(url)) {
			// ダウンロード完了したらセットされるようビューを追跡
			trackImageView(imageView, url);
			// The view is recorded against the URL itself, which is what the download callback
			// compares when it finishes.
			return;
		}

		// ダウンロードキューに追加
		queueDownload(url);
		// download
		GetRequest request = new GetRequest(url, new ImageDownloadCallback(imageView, defaultDrawable, url, maxWidth, maxHeight, c,
				errorDrawable));

		// The callback removes url from pendingFiles on success, failure or error, which allows a
		// later request to download it again.
		request.startAsync();
	}

	/**
	 * 画像の読み込み.<br>
	 * 
	 * @param c コンテキスト
	 * @param url URL
	 * @param imageView 画像ビュー
	 * @param errorDrawable 読み込みに失敗した場合に表示する画像
	 * @param maxWidth 最大幅（＞０）
	 * @param maxHeight 最大高さ（＞０）
	 */
	public static synchronized void loadImageWithProgress(final Context c, final String url, final ImageView imageView,
			final Drawable errorDrawable, final float maxWidth, final float maxHeight, final ProgressBar pb) {
		LogUtil.logTrace();

		// Invalid input also hides the progress bar, so no spinner is left showing.
		if (c == null || url == null || imageView == null) {
			// パラメータ不正
			if (imageView != null) {
				imageView.setImageDrawable(errorDrawable);
				if (pb != null) {
					pb.setVisibility(View.GONE);
				}
			}
			return;
		}

		// キャッシュ使用可能メモリ（8分の1に設定する）
		if (cache == null) {
			ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
			int memclass = am.getMemoryClass();
			// Whichever load method runs first decides the cache class; both weigh entries in
			// bytes the same way.
			cache = new BitmapLruCacheCompat(memclass * 1024 * 1024 / 8);
		}

		// ファイル名を取得
		String fileName = lastPathSegment(url);

		// ビューに最新のファイル名をセット
		imageView.setTag(fileName);

		// The bar gets the same tag as the view, so setProgressVisibility ignores updates meant
		// for a name the bar no longer shows.
		if (pb != null) {
			// プログレスバーにファイル名セット
			pb.setTag(fileName);
		}

		// メモリキャッシュに画像があれば取得
		Bitmap cachedImage = (Bitmap) cache.get(fileName);
		if (cachedImage != null) {
			// セット
			showBitmap(imageView, fileName, cachedImage);
			// 設定されたので削除
			untrackImageView(imageView);
			// プログレスバー非表示
			setProgressVisibility(pb, fileName, View.GONE);
			// 解除
			untrackProgressBar(pb);
			return;
		}

		// ローカルのキャッシュディレクトリにあれば取得
		if (CommonUtils.hasCachedFile(c, fileName)) {
			// The bar is hidden at once, before the file decode finishes, because
			// CachedFileLoadTask is given no reference to it.
			LogUtil.logTrace();
			// ローカルにある場合（非同期で画像をセット）→ 完了後にキャッシュ
			CachedFileLoadTask asyncTask = new CachedFileLoadTask(c, fileName, imageView, errorDrawable);
			asyncTask.execute();
			// プログレスバー非表示
			setProgressVisibility(pb, fileName, View.GONE);
			// 解除
			untrackProgressBar(pb);
			return;
		}

		// すでにダウンロードキューに存在すれば再取得しない
		if (isPending(url)) {
			// ダウンロード完了したらセットされるようビューを追跡
			trackImageView(imageView, url);
			// イメージクリア
			imageView.setImageDrawable(null);
			// プログレスバー表示
			setProgressVisibility(pb, fileName, View.VISIBLE);
			// プログレスバーを追跡
			trackProgressBar(pb, url);

			return;
		}

		// ダウンロードキューに追加
		queueDownload(url);
		// download
		GetRequest request = new GetRequest(url, new ImageLoadCallback(imageView, pb, url, maxWidth, maxHeight, c, errorDrawable));

		request.startAsync();
	}

	/**
	 * 【イメージの追跡】ダウンロードが完了した時にセットするためにビューを追跡する.
	 * 
	 * @param imageView イメージビュー
	 * @param fileName ファイル名
	 */
	private static synchronized void trackImageView(ImageView imageView, String fileName) {
		LogUtil.logTrace();

		if (viewFileNames == null) {
			viewFileNames = new HashMap();
		}

		if (imageView == null || CommonUtils.isEmpty(fileName)) {
			return;
		}

		// A view maps to one URL, so tracking it for another URL replaces the earlier entry and
		// only the latest request's download updates it.
		viewFileNames.put(imageView, fileName);
	}

	/**
	 * 【イメージの追跡解除】ダウンロードが完了した時にセットするためにビューの追跡を解除する.
	 * 
	 * @param imageView イメージビュー
	 */
	synchronized static void untrackImageView(ImageView imageView) {
		LogUtil.logTrace();

		if (viewFileNames == null || imageView == null) {
			return;
		}

		if (viewFileNames.containsKey(imageView)) {
			// 追跡を解除
			viewFileNames.remove(imageView);
		}
	}

	/**
	 * 【プログレスバーの追跡】ダウンロードが完了したときに表示を消すためにわぷろグレスバーを追跡する.
	 * 
	 * @param pb プログレスバー
	 * @param url URL
	 */
	static synchronized void trackProgressBar(ProgressBar pb, String url) {
		LogUtil.logTrace();

		if (barFileNames == null) {
			barFileNames = new HashMap();
		}

		if (pb == null || CommonUtils.isEmpty(url)) {
			return;
		}

		// As with views, a bar maps to a single URL and the newest call replaces any earlier
		// entry.
		barFileNames.put(pb, url);
	}

	/**
	 * 【プログレスバーの追跡解除】ダウンロードが完了したときに表示を消しおわったらプログレスバーの追跡をやめる.
	 * 
	 * @param pb プログレスバー
	 */
	static synchronized void untrackProgressBar(ProgressBar pb) {
		LogUtil.logTrace();

		if (barFileNames == null || pb == null) {
			return;
		}

		if (barFileNames.containsKey(pb)) {
			// 追跡を解除
			barFileNames.remove(pb);
		}
	}

	/**
	 * プログレスバーを表示非表示.
	 * 
	 * @param pb プログレスバー
	 * @param fileName ファイル名 
	 * @param vibilityValue View.GONE or View.VISIBLE
	 */
	static void setProgressVisibility(ProgressBar pb, String fileName, int vibilityValue) {
		LogUtil.logTrace();

		if (pb == null) {
			LogUtil.logDebug("progressbar is null.");
			return;
		}

		String latestFileName = (String) pb.getTag();
		// For example, a bar retagged to b.png ignores a GONE sent for a.png.
		if (latestFileName != null && fileName != null && fileName.equals(latestFileName)) {
			// 表示する
			pb.setVisibility(vibilityValue);
		}
	}

	/**
	 * 【キャッシュ登録】指定されたファイル名の画像データをキャッシュに登録する.
	 * 
	 * @param fileName ファイル名
	 * @param cachedImage 画像
	 */
	synchronized static void cacheBitmap(final String fileName, final Bitmap cachedImage) {
		LogUtil.logTrace();

		// Before either load method has run, cache is null and the bitmap is not stored.
		if (cache == null) {
			return;
		}
		cache.put(fileName, cachedImage);
	}

	/**
	 * 指定されたURLのイメージをセットする.
	 */
	static void showBitmap(ImageView imageView, final String fileName, final Bitmap cachedImage) {
		LogUtil.logTrace();

		if (imageView == null) {
			LogUtil.logDebug("image view is null.");
			return;
		}

		// 最後にバインドされたファイル名
		String latestFileName = (String) imageView.getTag();

		// A view never passed through a load method has no tag and never receives a bitmap here.
		if (latestFileName == null || fileName == null) {
			// ファイルがnull
			LogUtil.logDebug("file name is null. latestFileName=" + latestFileName + " targetfileName=" + fileName);
			return;
		}
		if (fileName.equals(latestFileName)) {
			// セットするビューで取得を開始したときのファイル名と、現在のファイル名が同じならセット
			LogUtil.logDebug("image set. set image file is [" + imageView.getTag() + "]");
			imageView.setImageBitmap(cachedImage);
		}
	}

	/**
	 * 【ダウンロードキュー】呼び出し元でダウンロードキューに追加する.
	 * 
	 * @param fileName ファイル名
	 */
	private static synchronized void queueDownload(String fileName) {
		LogUtil.logTrace();

		if (pendingFiles == null) {
			pendingFiles = new ArrayList();
		}

		// Empty and duplicate entries are skipped, so each pending URL appears at most once;
		// callers pass the full URL as fileName.
		if (!CommonUtils.isEmpty(fileName) && !pendingFiles.contains(fileName)) {
			pendingFiles.add(fileName);
		}
	}

	/**
	 * 【ダウンロードキュー】指定されたURLがダウンロードキューに存在するか調べる.
	 * 
	 * @return true：ダウンロードキューに存在する false：キューに存在しない
	 */
	private static synchronized boolean isPending(String fileName) {
		LogUtil.logTrace();

		// A null list, as left by clearAll, means nothing is pending.
		if (pendingFiles != null && fileName != null) {
			return pendingFiles.contains(fileName);
		}
		return false;
	}

	/**
	 * 【ダウンロードキュー削除】指定されたURLをダウンロードキューから削除する.
	 * 
	 * @param fileName ファイル名
	 */
	synchronized static void removePending(String fileName) {
		LogUtil.logTrace();

		if (pendingFiles != null && fileName != null) {
			if (pendingFiles.contains(fileName)) {
				pendingFiles.remove(fileName);
			}
		}
	}

	/**
	 * 文字列中で最後に現れる / 以降を切り出す.
	 * 
	 * @param data 処理対象文字列
	 * @return 指定された文字列のXX/XXのXXにあたる部分
	 */
	static String lastPathSegment(final String data) {
		LogUtil.logTrace();
		String fileName = "";
		if (data != null) {
			// For example, img/a.png gives a.png; String.split drops trailing empty strings, so
			// x/y/ gives y.
			String[] baseImage = data.split("/");
			if (baseImage.length > 0) {
				fileName = baseImage[baseImage.length - 1];
			}
		}
		return fileName;
	}
}
