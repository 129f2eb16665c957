/*
 * Runs a camera preview under an overlay image and feeds frames to CCSDK to find chameleon codes.
 * It draws each detected code's outline on the overlay and posts the last code's track id to the
 * server. setup registers the surface callbacks and the overlay; surfaceCreated opens the camera;
 * surfaceChanged picks the largest preview size, sizes the frame buffer and starts the preview.
 * onPreviewFrame analyzes at most once per 500 ms, and surfaceDestroyed releases the camera.
 * startPreview and stopPreview let the fragment resume and pause without reopening the camera, and
 * onError reopens it when the camera service dies.
 */
package jp.mivinia.chameleon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.selnenix.ccsdk.CCSDK;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.fenrenix.library.network.PostRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * カメレオンコードを読み取るカメトラプレビューコールバック.
 */
public final class CameraAnalyzer
    implements ErrorCallback, PreviewCallback, SurfaceHolder.Callback {

    /**
     * Preview size requested from the camera: first the swapped analysis size from setup, then the
     * size chosen in surfaceChanged, reapplied by onError after reopening.
     */
    private int previewWidth = 0;


    private int previewHeight = 0;


    private ViewGroup previewContainer;


    private SurfaceHolder surfaceHolder;


    private SurfaceView surfaceView;

    /**
     * Null until surfaceCreated opens it, and again after surfaceDestroyed or a failed recovery,
     * so every method checks it before use.
     */
    protected Camera camera;

    /**
     * Surface view size in pixels, measured in surfaceChanged and used to scale code corners onto
     * the overlay; 0 until then.
     */
    private int viewWidth = 0;

    private int viewHeight = 0;

    /**
     * Starts at 0, so the first frame always passes the 500 ms test.
     */
    private long lastAnalyzeTime;

    /**
     * Held for the whole of a frame's handling, so two frames never analyze or draw at the same
     * time.
     */
    private final ReentrantLock frameLock = new ReentrantLock();

    /**
     * ARGB output array for the analysis, kept between frames and sized to the preview's width
     * times height.
     */
    private int[] analyzedPixels;

    /**
     * Full-size image view laid over the preview; it is hidden at each analysis and shown only
     * when outlines are drawn.
     */
    private ImageView overlayImage;

    private Paint linePaint;

    CCAnalyzeFragment fragment;

    /**
     * Set once a code is found and the request is sent; while it is true no frame is analyzed, and
     * this class never sets it back.
     */
    boolean analyzing = false;

    /**
     * オートフォーカスコールバック.
     */
    private AutoFocusCallback autoFocusListener = new AutoFocusListener(this);

    /**
     * プレビュー開始処理.
     * <p>
     * このメソッドでシステムリソースを確保する.
     * </p>
     */
    public void startPreview() {

        LogUtil.logTrace();

        // Does nothing while the camera is null, such as before surfaceCreated or after a failed
        // open.
        if (camera != null) {

            final int bytesPerPixel;
            {
                final PixelFormat pixelFormat = new PixelFormat();
                PixelFormat.getPixelFormatInfo(
                        camera.getParameters().getPreviewFormat(),
                        pixelFormat);
                bytesPerPixel = pixelFormat.bitsPerPixel;
            }

            //プレビューバイトバッファの準備(解析用コンテキスト）.
            final int pixels = camera.getParameters().getPreviewSize().width *
                            camera.getParameters().getPreviewSize().height;

            // Bits per pixel times pixel count, divided by 8, gives bytes: a 12-bit format at 640
            // by 480 needs 460800 bytes.
            final int bufferSize = (bytesPerPixel * pixels / 8);

            final byte[] source = new byte[bufferSize];

            // Only one buffer is queued, so each frame must return it with addCallbackBuffer
            // before the next frame can be delivered.
            camera.addCallbackBuffer(source);
            camera.setPreviewCallbackWithBuffer(CameraAnalyzer.this);
            camera.startPreview();
            // Focus is requested once per start.
            camera.autoFocus(autoFocusListener);

        }
    }

    /**
     * プレビュー準備処理.
     * <p>
     * このメソッドでインスタンス化を行う.
     * </p>
     * @param context コンテキスト.
     * @param parent プレビュー親ビュー
     * @param surface サーフェィスビュー
     * @param analyzeImageWidth 解析用画像幅
     * @param analyzeImageHeight 解析用画像高さ
     * @param fragment フラグメント
     */
    public void setup(final Context context,
            final CCAnalyzeFragment fragment, final View parent, final SurfaceView surface,
            final int analyzeImageWidth, final int analyzeImageHeight) {

        LogUtil.logDebug("analyzeImageWidth:" + analyzeImageWidth + ", analyzeImageHeight:" + analyzeImageHeight);

        // The parent must be a ViewGroup, both for this cast and for adding the overlay.
        previewContainer = (ViewGroup) parent;
        surfaceView = surface;
        overlayImage = new ImageView(context);

        this.fragment = fragment;

        surfaceView.setOnTouchListener(new AutoFocusTouchListener(CameraAnalyzer.this));

        surfaceHolder = surfaceView.getHolder();
        // From here the surface lifecycle drives the camera: creation opens it, a change
        // configures and starts it, and destruction releases it.
        surfaceHolder.addCallback(CameraAnalyzer.this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Width and height are swapped because the display is rotated 90 degrees for portrait, so
        // 1080 by 960 becomes 960 by 1080.
        previewWidth = analyzeImageHeight;
        previewHeight = analyzeImageWidth;

        //プレビューサイズより大きい領域のサイズを設定.
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        overlayImage.setLayoutParams(params);
        // Added as the container's last child, so it draws above the earlier children.
        previewContainer.addView(overlayImage);

        linePaint = new Paint();
        linePaint.setColor(Color.GREEN);
        linePaint.setStrokeWidth(10);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * プレビュー停止処理.
     * <p>
     * このメソッドでシステムリソースを開放する.
     * </p>
     */
    public void stopPreview() {

        LogUtil.logTrace();

        if (camera != null) {

            camera.addCallbackBuffer(null);
            // Unregistering the callback stops frame delivery but leaves the camera open, so
            // startPreview can resume without reopening it.
            camera.setPreviewCallbackWithBuffer(null);

            camera.stopPreview();
        }
    }

    @Override
    public void onError(final int error, final Camera camera) {

        LogUtil.logInfo("call onError. Error Code : " + error);

        // Only a dead camera service is handled; any other error code is only logged.
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {

            try {

                stopPreview();
                // The dead camera is released before a new one is opened, since a camera is held
                // by one client at a time.
                this.camera.release();
                this.camera = Camera.open();
                this.camera.setPreviewDisplay(surfaceView.getHolder());
                this.camera.setErrorCallback(CameraAnalyzer.this);
                this.camera.setDisplayOrientation(90/*for Portrait*/);

                final Camera.Parameters params = this.camera.getParameters();
                // Reapplies the size chosen in surfaceChanged, so the restarted preview keeps the
                // same frame dimensions.
                params.setPreviewSize(previewWidth, previewHeight);
                this.camera.setParameters(params);

                startPreview();

            } catch (final Exception e) {

                // On failure the camera is left null, so later frames and surface callbacks do
                // nothing.
                if (this.camera != null) {

                    this.camera.release();
                    this.camera = null;
                }

                LogUtil.logError("onError process failed.", e);
            }

            return;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera ignore) {

        LogUtil.logTrace();

        if (camera != null) {

            //1秒につき2回以内の処理とする.
            final long now = System.currentTimeMillis();

            try {

                frameLock.lock();

                // At most one analysis runs per 500 ms: with lastAnalyzeTime at 1000, a frame at
                // 1400 is skipped and one at 1600 is analyzed.
                if (now - lastAnalyzeTime > 500L
                        && !analyzing) {

                    lastAnalyzeTime = now;

                    // Hides the previous outline, so it disappears once the code is no longer
                    // found.
                    overlayImage.setVisibility(View.INVISIBLE);

                    // now was read before waiting for the lock, so a frame that waited more than
                    // two seconds is dropped unanalyzed.
                    if (System.currentTimeMillis() - now > 2000L) {

                        LogUtil.logInfo("lock timeout.");

                        return;
                    }

                    final int width = camera.getParameters().getPreviewSize().width;
                    final int height = camera.getParameters().getPreviewSize().height;

                    //バイト数は画像ピクセルの４倍(argb).
                    if (analyzedPixels == null || analyzedPixels.length != (width * height)) {

                        LogUtil.logInfo(String.valueOf(width * height * 4) + "bytes alocated");

                        // Reallocated only when the preview size changes; otherwise the last
                        // frame's array is reused.
                        analyzedPixels = new int[width * height];
                    }

                    final int[] argb = analyzedPixels;

                    LogUtil.logTrace();
                    // A null or empty result means there is no code in this frame.
                    final List analysisResult = CCSDK.analyzeYuv(data, width, height, argb);

                    if (analysisResult != null && analysisResult.size() > 0) {
                        LogUtil.logInfo("cc num = " + analysisResult.size());
                        for (Object i : analysisResult) {
                            LogUtil.logInfo("add ccid:" + ((com.selnenix.ccsdk.AnalysisResult) i).trackId);
                        }
                        // Eight values per code: four corners as x, y pairs in overlay
                        // coordinates.
                        long[][] markedPoints = new long[analysisResult.size()][8];
                        com.selnenix.ccsdk.AnalysisResult result = null;
                        for (int j = 0; j < analysisResult.size(); j++) {
                            result = (com.selnenix.ccsdk.AnalysisResult) analysisResult.get(j);
                            final long[] point = markedPoints[j];

                            long x;
                            long y;

                            float scaleX = viewWidth;
                            float scaleY = viewHeight;

                            x = result.corner1.x;
                            y = result.corner1.y;
                            //x軸とy軸は90度ズレている
                            LogUtil.logInfo("元の値[左上:" + x + ":" + y +
                                    "][右上:" + result.corner2.x + ":" + result.corner2.y +
                                    "][右下:" + result.corner3.x + ":" + result.corner3.y +
                                    "][左下" + result.corner4.x + ":" + result.corner4.y + "]");
                            float ratioX = 1;
                            float ratioY = 1;
                            // The scale factors map preview pixels to view pixels; a ratio that is
                            // not positive falls back to 1, leaving coordinates unscaled.
                            if (viewHeight > 0) {
                                ratioX = scaleX / (float) height;

                            }
                            if (viewWidth > 0) {
                                ratioY = scaleY / (float) width;
                            }
                            if (ratioX <= 0) {
                                ratioX = 1;
                            }
                            if (ratioY <= 0) {
                                ratioY = 1;
                            }
                            LogUtil.logInfo("viewWidth=" + viewWidth + " imageX=" + height + " ratioX=" + ratioX);
                            LogUtil.logInfo("viewHeight=" + viewHeight + " imageY=" + width + " ratioY=" + ratioY);
                            // The preview is landscape while the view is portrait, so view x comes
                            // from height minus image y, and view y from image x. Example: a 640
                            // by 480 preview and a 720 by 960 view give both ratios 1.5, and
                            // corner (100, 80) maps to (600, 150).
                            point[0] = (long)((float)(height - y) * ratioX);
                            point[1] = (long)((float)x * ratioY);
                            point[2] = (long)((float)(height - result.corner2.y) * ratioX);
                            point[3] = (long)((float)result.corner2.x * ratioY);
                            point[4] = (long)((float)(height - result.corner3.y) * ratioX);
                            point[5] = (long)((float)result.corner3.x * ratioY);
                            point[6] = (long)((float)(height - result.corner4.y) * ratioX);
                            point[7] = (long)((float)result.corner4.x * ratioY);
                            LogUtil.logInfo("修正後[左上:" + point[6] + ":" + point[7] +
                                    "][右上:" + point[0] + ":" + point[1] +
                                    "][右下:" + point[2] + ":" + point[3] +
                                    "][左下" + point[4] + ":" + point[5] + "]");
                        }

                        // A fresh bitmap the size of the surface view, so only this frame's
                        // outlines are shown.
                        final Bitmap paintBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
                        final Canvas canvas = new Canvas(paintBitmap);

                        for (long[] i : markedPoints) {
                            // Four lines join corner 4 to 1, 1 to 2, 2 to 3 and 3 to 4, closing
                            // each outline.
                            canvas.drawLine(i[6], i[7], i[0], i[1], linePaint);
                            canvas.drawLine(i[0], i[1], i[2], i[3], linePaint);
                            canvas.drawLine(i[2], i[3], i[4], i[5], linePaint);
                            canvas.drawLine(i[4], i[5], i[6], i[7], linePaint);
                        }
                        overlayImage.setImageBitmap(paintBitmap);
                        overlayImage.setVisibility(View.VISIBLE);

                        //分析処理を停止.
                        if(!analyzing) {
                            analyzing = true;
                            String chameleonCode = null;
                            // After the loop, result holds the last code, so with several codes
                            // only the last one's track id is sent.
                            if (result != null) {
                                chameleonCode = Long.toString(result.trackId);
                            }

                            // Stopping the preview ends frame delivery while the request runs.
                            stopPreview();
                            ApiRequests apiRequests = new ApiRequests();
                            Activity activity = fragment.getActivity();
                            Context context = activity.getApplicationContext();

                            LogUtil.logTrace();

                            // The endpoint path carries the user code read through the application
                            // context.
                            String apiUrl = String.format("http://gallery-server.example/mobile/users/%s/contents.json",
                                    CommonUtils.getUserCode(context));

                            PostRequest as = new PostRequest(apiUrl,
                                    new ContentsRequestCallback(this));

                            // A 201 response is also counted as success.
                            as.addSuccessCode(201);
                            as.setContentType("application/json");

                            final JSONObject json = new JSONObject();

                            try {

                                json.put("view_code", UserIdStore.getViewCode());

                                json.put("chameleon_code", chameleonCode);

                            } catch (final JSONException e) {

                                // On a JSON error the request is still sent, with whatever fields
                                // were added.
                                LogUtil.logError("error json exception.", e);
                            }
                            as.setJsonString(json.toString());

                            as.setProgressMessage(ApiRequests.getProgressMessage(context));

                            as.executeAsync(activity);
                        }
                    } else {
                        LogUtil.logInfo("no cc");
                    }
                }

                if (camera != null) {
                    // Returns the buffer to the camera so the next frame can be delivered;
                    // throttled frames reach here too.
                    camera.addCallbackBuffer(data);
                }

            } finally {

                // Runs on every exit, the early return included, so the lock is never left held.
                frameLock.unlock();
            }

        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder,
            final int format, final int w, final int h) {

        LogUtil.logTrace();

        // The camera may be null when opening it failed in surfaceCreated.
        if (camera == null) {
            return;
        }

        // The preview is stopped before its size and focus mode are changed.
        camera.stopPreview();

        final Camera.Parameters params = camera.getParameters();
        camera.setDisplayOrientation(90/*for Portrait*/);

        LogUtil.logInfo("berore prevWidth:" + previewWidth + ", prevHeight:" + previewHeight);

        //プレビューサイズを変更.
        int bigWidth = 0;
        int bigHeight = 0;
        // Keeps a size whose width is at least the best so far and whose height is greater. From
        // 640x480, 1280x720, 1920x1080 and 800x600 it ends on 1920x1080.
        for(final Size size : params.getSupportedPreviewSizes()){

            LogUtil.logInfo("size.width=" + size.width + " size.height=" + size.height);

            //縦長の画像がマシ.
            if (bigWidth <= size.width && bigHeight < size.height) {

                LogUtil.logInfo("set size.width:" + size.width + ", size.height:" + size.height);

                bigWidth = size.width;
                bigHeight = size.height;
            }
        }

        // These replace the sizes from setup.
        previewWidth = bigWidth;
        previewHeight = bigHeight;

        params.setPreviewSize(previewWidth, previewHeight);


        //オートフォーカス設定.
        final List<String> focusModes = params.getSupportedFocusModes();
        // Auto focus is set only when the camera lists it as supported; otherwise the focus mode
        // is left as is.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        camera.setParameters(params);

        final int bytesPerPixel;
        {
            final PixelFormat pixelFormat = new PixelFormat();
            PixelFormat.getPixelFormatInfo(
                    camera.getParameters().getPreviewFormat(),
                    pixelFormat);
            bytesPerPixel = pixelFormat.bitsPerPixel;
        }

        //プレビューバイトバッファの準備(解析用コンテキスト）.

        final int pixels = camera.getParameters().getPreviewSize().width *
                        camera.getParameters().getPreviewSize().height;

        // Same buffer sizing as startPreview, now for the newly chosen size.
        final int bufferSize = (bytesPerPixel * pixels / 8);

        final byte[] source = new byte[bufferSize];

        camera.addCallbackBuffer(source);

        camera.setPreviewCallbackWithBuffer(this);
        camera.startPreview();
        camera.autoFocus(autoFocusListener);
        //viewとcameraの実際の大きさ
        viewWidth = surfaceView.getWidth();
        // Both view sizes are read after the preview starts and feed the overlay scaling in
        // onPreviewFrame.
        viewHeight = surfaceView.getHeight();
        LogUtil.logInfo("viewWidth:" + viewWidth + ", viewHeight:" + viewHeight);

    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {

        LogUtil.logTrace();

        try {
            // Camera.open with no argument opens the first back-facing camera; any failure in this
            // block leaves camera null.
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setErrorCallback(this);

        } catch (final Exception e) {

            if (camera != null) {

                camera.release();
                camera = null;
            }

            LogUtil.logError("surfaceCreated error.", e);
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {

        LogUtil.logTrace();

        // Releasing frees the camera for other apps, and clearing the field makes later callbacks
        // skip it.
        if (camera != null) {

            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
