/*
 * Keeps the state for a background pass over gallery contents, plus a helper that downloads images
 * for it. init loads completed ids, display contents and processed contents from CommonUtils
 * storage, fetching the contents list from the API when none is stored. It then reads the saved
 * index and prepares a worker thread for ImageDownloadTask. start sets running and starts that
 * thread; stop clears running, and shutdown also waits for the worker and resets. save writes the
 * three collections back, and isReady reports whether init produced a usable index and contents
 * list.
 */
package jp.mivinia.archive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.ContentItem;

import org.json.JSONArray;

public final class GalleryLoader
{
    /**
     * The ImageDownloadTask created once in the constructor and shared by every worker thread this
     * loader makes.
     */
    private Runnable loadTask;
    /**
     * Built lazily by init or start and set back to null by reset, because a Thread can be started
     * only once.
     */
    private Thread worker;

    /**
     * Set only by start; cleared by stop and shutdown.
     */
    boolean running;
    public boolean ready;

    /**
     * 初期化.
     */
    public Context context;
    /**
     * Position in processedContents, restored from storage by init. It is Integer.MIN_VALUE while
     * uninitialised.
     */
    int processedIndex;
    float maxWidth;
    float maxHeight;
    /**
     * Download timeout, counted in timeUnit units; 10000 ms after reset.
     */
    long timeout;
    TimeUnit timeUnit;

    /**
     * コンテンツ情報保持.
     */
    /** アプリが完了したコンテンツ */
    Set completedIds;
    List processedContents;
    public List displayContents;

    /**
     * Returns the scalar settings and the worker to their defaults but leaves the three
     * collections untouched. init reloads completedIds and displayContents only when they are
     * null, so those survive a re-init, while processedContents is always read again.
     */
    private void reset()
    {
        LogUtil.logTrace();
        
        // isReady stays false until init sets a real index.
        processedIndex = Integer.MIN_VALUE;
        
        maxWidth = Float.MIN_VALUE;
        maxHeight = Float.MIN_VALUE;
        
        context = null;
        
        timeout = 10000L;
        timeUnit = TimeUnit.MILLISECONDS;
        
        worker = null;
        
        running = false;
        ready = false;
    }

    public GalleryLoader()
    {
        worker = null;
        
        running = false;
        ready = false;
        
        context = null;
        processedIndex = Integer.MIN_VALUE;
        
        maxWidth = Float.MIN_VALUE;
        maxHeight = Float.MIN_VALUE;
        
        timeout = 10000L;
        timeUnit = TimeUnit.MILLISECONDS;
        
        /** コンテンツ情報保持 */
        
        completedIds = null;
        
        processedContents = null;

        displayContents = null;
        
        loadTask = new ImageDownloadTask(this);
    }
    
    /**
     * Uses the thread that init prepared, or creates one. running is set before the thread starts.
     */
    public final void start()
    {
        LogUtil.logTrace();
        
        running = true;
        
        if (worker == null)
        {
            worker = new Thread(loadTask);
        }

        worker.start();
    }
    
    /**
     * Writes completedIds as a set and the two content lists as JSON strings. completedIds must be
     * non-null, as it is after init, because its toString is logged.
     */
    public final void save(Context context)
    {
        LogUtil.logTrace();
        
        CommonUtils.saveCompleteContents(context, completedIds);
        LogUtil.logDebug((new StringBuilder()).append("save complete gallery content ids=").append(completedIds.toString()).toString());

        JSONArray array = ContentItem.toJsonArray(processedContents);
        CommonUtils.setProcessedGalleryContents(context, array.toString());
        LogUtil.logDebug((new StringBuilder()).append("save processed gallery contents=").append(array.toString()).toString());
        
        JSONArray array2 = ContentItem.toJsonArray(displayContents);
        CommonUtils.setDisplayTargetGalleryContents(context, array2.toString());
        LogUtil.logDebug((new StringBuilder()).append("save display gallery contents=").append(array2.toString()).toString());
    }
    
    public final boolean init(Context context, long timeout, TimeUnit timeUnit, float maxWidth, float maxHeight)
    {
        LogUtil.logTrace();
        
        // Clears earlier settings before the new ones are applied.
        reset();
        
        this.context = context;
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        
        // Loaded from storage once per loader. A missing stored set gives an empty one, and the
        // HashSet copy keeps later additions separate from the set that storage returned.
        if (completedIds == null)
        {
            Set set = CommonUtils.getCompleteGalleryContents(context);
            if (set == null)
            {
                completedIds = new HashSet();
            }
            else
            {
                completedIds = new HashSet(set);
            }
            LogUtil.logDebug((new StringBuilder()).append("load complete gallery contents=").append(completedIds.toString()).toString());
        }
        
        if (displayContents == null)
        {
            String display = CommonUtils.getDisplayTargetGalleryContents(context);
            LogUtil.logDebug((new StringBuilder()).append("load display gallery contents=").append(display).toString());
            displayContents = ContentItem.parseList(display);
        }

        /**
         * 既に読み込んでいる情報があればそちらを使う
         */
        String s = CommonUtils.getProcessedGalleryContents(context);
        LogUtil.logDebug((new StringBuilder()).append("load processed gallery contents=").append(s).toString());
        processedContents = ContentItem.parseList(s);
        /**
         * 1度もスクリプト対象コンテンツがなければ再度読み込む
         */
        if (processedContents == null || processedContents.isEmpty())
        {
            LogUtil.logTrace();
            LogUtil.logTrace();
            // Nothing is stored, so the contents list is fetched from the API with the user and
            // view codes. The request runs synchronously with a 20000 ms timeout.
            String url = String.format("https://gallery-api.example/mobile/contents.json?user_code=%s&view_code=%s",
                CommonUtils.getUserCode(context), UserIdStore.getViewCode());
            GetRequest request = new GetRequest(url, null);
            request.setParams(null);
            Response response = request.executeSync(20000L, TimeUnit.MILLISECONDS);
            // A null response leaves processedContents null, which the next check turns into a
            // false return.
            processedContents = (response != null ? ContentItem.parseList(response.body) : null);
        }
        /**
         * スクリプト対象コンテンツがあるならば続行.
         */
        if (processedContents == null || processedContents.isEmpty())
        {
            // Neither storage nor the API gave contents, so the loader resets and reports failure,
            // and isReady stays false.
            reset();
            
            return false;
        }
        else
        {
            // A negative stored index is clamped to 0, so -1 becomes 0.
            processedIndex = CommonUtils.getGalleryContentsIndex(context);
            if (processedIndex < 0)
            {
                processedIndex = 0;
            }
            
            LogUtil.logDebug((new StringBuilder()).append("init. processedIndex=").append(processedIndex).append(". processedGalleryContentsList.size()=").append(processedContents.size()).toString());
            
            // Prepared here but not started; start runs it.
            if (worker == null)
            {
                worker = new Thread(loadTask);
            }
            
            return true;
        }
    }
    
    /**
     * Only clears the flag; the worker is neither interrupted nor awaited.
     */
    public final void stop()
    {
        LogUtil.logTrace();
        
        running = false;
    }
    
    public final void shutdown()
    {
        LogUtil.logTrace();
        
        running = false;
        if (worker != null)
        {
            try
            {
                // Waits at most 10 s for the worker. An interrupt ends the wait early and is
                // swallowed, and the loader is reset either way.
                worker.join(10000L);
            }
            catch (InterruptedException e)
            {
            }
        }
        
        reset();
    }

    /**
     * True only after a successful init: context set, index non-negative and a non-empty contents
     * list.
     */
    public final boolean isReady()
    {
        LogUtil.logTrace();
        
        return (context != null &&
                processedIndex >= 0 &&
                processedContents != null &&
                !processedContents.isEmpty());
    }
    
    /**
     * 指定サイズ(px)に縮小されたBitmapを取得
     * 
     * @param url 画像URL
     * @param maxWidth 最大幅
     * @param maxHeight 最大高さ
     * @param timeout タイムアウト時間
     * @param timeUnit タイムアウト時間単位
     * @return Bitmap
     */
    static Bitmap downloadBitmap(String url, float maxWidth, float maxHeight, long timeout, TimeUnit timeUnit)
    {
        LogUtil.logTrace();
        
        Bitmap bitmap = null;
        GetRequest request = new GetRequest(url, null);
        /**
         * タイムアウト
         */
        Response response = request.executeSync(timeout, timeUnit);
        
        try
        {
            // A null response, a 304 or any status other than 200 all return null.
            if (response != null)
            {
                if (response.statusCode == 304)
                {
                    LogUtil.logDebug("image is not modified.");
                }
                else if (response.statusCode == 200)
                {
                    try
                    {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the dimensions into options, without decoding
                        // pixels.
                        options.inJustDecodeBounds = true;
                        byte aimage[] = response.rawBody;
                        BitmapFactory.decodeByteArray(aimage, 0, aimage.length, options);
                        
                        float scaleWidth = 1.0F;
                        float scaleHeight = 1.0F;
                        // A limit of 0 or less leaves that axis at scale 1.0, so that axis does
                        // not constrain the sample size.
                        if (maxWidth > 0.0F)
                        {
                            scaleWidth = (float)options.outWidth / maxWidth;
                        }
                        if (maxHeight > 0.0F)
                        {
                            scaleHeight = (float)options.outHeight / maxHeight;
                        }
                        
                        LogUtil.logDebug((new StringBuilder()).append("image view max size [w=").append(maxWidth).append("][h=").append(maxHeight).append("]").toString());
                        LogUtil.logDebug((new StringBuilder()).append("download image size [w=").append(options.outWidth).append("][h=").append(options.outHeight).append("]").toString());
                        LogUtil.logDebug((new StringBuilder()).append("original scale [w=").append(scaleWidth).append("][h=").append(scaleHeight).append("]").toString());

                        float f4;
                        // f4 is the smaller of the two ratios, so subsampling never shrinks the
                        // image below the limit on either constrained axis.
                        if (scaleWidth > scaleHeight)
                        {
                            f4 = scaleHeight;
                        }
                        else
                        {
                            f4 = scaleWidth;
                        }

                        options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        // Subsampling happens only when an axis exceeds twice its limit.
                        // inSampleSize then becomes the largest power of two not above floor(f4).
                        // For a 2000x1200 image and a 400x400 limit, the ratios are 5.0 and 3.0,
                        // f4 is 3.0 and the sample size is 2, giving 1000x600. Ratios of 2.5 and
                        // 1.5 pass the test, but f4 floors to 1, so the loop never runs and the
                        // size stays 1.
                        if (scaleWidth > 2.0F || scaleHeight > 2.0F)
                        {
                            int calc = (int)Math.floor(f4);
                            options.inSampleSize = 1;
                            for (int i = 2; i <= calc; i *= 2)
                            {
                                options.inSampleSize = i;
                            }
                        }

                        LogUtil.logDebug((new StringBuilder()).append("bitmap decode scale=").append(options.inSampleSize).toString());

                        bitmap = BitmapFactory.decodeByteArray(aimage, 0, aimage.length, options);

                    }
                    catch (OutOfMemoryError error)
                    {
                        // An OutOfMemoryError while decoding is logged, and the method returns
                        // null.
                        LogUtil.logException((new StringBuilder()).append("set download image out of memory. url is [")
                            .append(url)
                            .append("]")
                            .toString(),
                            error);
                    }
                }
                else
                {
                    LogUtil.logWarn((new StringBuilder()).append("error set image. ").append(url).toString());
                }
                
            }
        }
        catch (Exception ex)
        {
            // Any other exception while handling the response is logged and yields null.
            LogUtil.logException((new StringBuilder()).append("error load image.").append(url).toString(), ex);
        }

        return bitmap;
    }
}
