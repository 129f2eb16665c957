/*
 * Walks the owning GalleryLoader's processedContents from processedIndex on a worker thread,
 * making sure each item's image is in the app cache directory before publishing the item. A
 * missing image is downloaded, compressed by its file extension and written to the cache; a cached
 * one is reused as is. Each published item's id goes into completedIds and the item into
 * displayContents, which is capped at 100 entries. The loop ends when owner.running turns false or
 * every item is processed, and only the latter sets owner.ready.
 */
package jp.mivinia.archive;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.ContentItem;

/**
 * 画像をダウンロードするタスク。 .
 */
final class ImageDownloadTask implements Runnable {


    @Override
    public final void run() {
        LogUtil.logTrace();

        // Gives this thread its own message queue; Looper.prepare throws if the thread already has
        // one, so each run needs a fresh thread.
        Looper.prepare();

        while (owner.running) {

            LogUtil.logInfo("is rnning. index=" + owner.processedIndex);

            // An index equal to the size means the last item has been handled, and an empty list
            // sets ready on the first pass.
            if (owner.processedIndex >= owner.processedContents.size()) {

                //全件ダウンロード完了した場合
                LogUtil.logInfo("download completed. processedIndex=" + owner.processedIndex
                            + ". processedGalleryContentsList.size()="
                            + owner.processedContents.size());

                owner.ready = true;

                break;
            }

            final ContentItem content = (ContentItem) owner.processedContents.get(owner.processedIndex);

            final String imageUrl = content.imageUrl;

            // The cache is keyed by the URL's last path segment, so images at ".../a/1.jpg" and
            // ".../b/1.jpg" share one cache file.
            if (!CommonUtils.hasCachedFile(owner.context, CommonUtils.lastPathSegment(imageUrl))) {

                final Bitmap bitmap = GalleryLoader.downloadBitmap(
                        imageUrl, owner.maxWidth, owner.maxHeight,
                        owner.timeout, owner.timeUnit);

                // On a null bitmap the item is skipped without being cached or displayed, and the
                // index moves on to the next item.
                if (bitmap != null) {

                    //キャッシュに保存.
                    final String formatString = imageUrl.toUpperCase(Locale.JAPAN);

                    final CompressFormat format;
                    // The extension test ignores case, so "photo.Jpeg" is saved as JPEG; every
                    // other extension, GIF included, is saved as PNG.
                    if (formatString.endsWith(".JPG") || formatString.endsWith(".JPEG")) {

                        format = CompressFormat.JPEG;

                    } else {

                        //TODO 拡張子チェック.
                        if (formatString.endsWith(".PNG")) {

                        }

                        //未設定の場合.
                        format = CompressFormat.PNG;
                    }

                    //キャッシュファイルの保存先.
                    final File cacheFile =
                            new File(owner.context.getCacheDir(),
                            CommonUtils.lastPathSegment(imageUrl));

                    FileOutputStream out = null;

                    try {

                        out = new FileOutputStream(cacheFile.getPath());
                        // Quality 100 is the highest JPEG setting; PNG is lossless and ignores it.
                        bitmap.compress(format, 100, out);

                        out.flush();

                        // The id is recorded only after a successful write; on an I/O failure the
                        // item is neither recorded nor shown, yet the index still advances below.
                        owner.completedIds.add(content.id);

                        if (!ContentItem.contains(content, owner.displayContents)) {
                            owner.displayContents.add(content);
                        }

                        //文キャッシュ制限.
                        while (owner.displayContents.size() > 100) {

                            // Index 0 holds the oldest entry, so with 101 items the first one
                            // added is dropped.
                            owner.displayContents.remove(0);

                        }

                    } catch (FileNotFoundException e) {

                        e.printStackTrace();

                    } catch (IOException e) {

                        e.printStackTrace();

                    } finally {

                        if (out != null) {

                            try {

                                out.close();

                            } catch (IOException e) {

                                LogUtil.logWarn("i/o error.");

                            }
                        }
                    }

                } else {

                    //ダウンロード失敗時は項目をスキップ.
                    owner.processedIndex++;
                    // continue bypasses the increment at the end of the loop, so the index
                    // advances once for this item.
                    continue;
                }

            } else {

                LogUtil.logInfo("contents id=" + content.id + ". image cache is exist.");

                owner.completedIds.add(content.id);

                if (!ContentItem.contains(content, owner.displayContents)) {
                    owner.displayContents.add(content);
                }

                //文キャッシュ制限.
                while (owner.displayContents.size() > 100) {

                    owner.displayContents.remove(0);

                }
            }

            // Reached by both the written and the cached paths, including after a failed write.
            owner.processedIndex++;
        }
    }


    /**
     * ギャラリーローダー.
     */
    final GalleryLoader owner;

    /**
     * カンストラクタ
     * @param loader ギャラリーローダー
     */
    ImageDownloadTask(final GalleryLoader loader) {

        this.owner = loader;
    }
}
