/*
 * Scrolls a row of bitmaps across a SurfaceView that is drawn on a separate thread. Creating the
 * surface starts a thread running AutoScrollDrawer with this view, and destroying it clears worker
 * and waits for that thread to end. surfaceChanged records the surface size. setImages needs that
 * width to wrap each bitmap in a ScrollFrame, so a call made before any size is known is replayed
 * when surfaceChanged fires.
 */
package com.velnelio.expo2015;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 画像パノラマの自動スクロールView
 * SurfaceViewに直接書き込む
 */
public class AutoScrollImageView extends SurfaceView implements SurfaceHolder.Callback {
    List images = Collections.synchronizedList(new ArrayList());

    public AutoScrollImageView(Context context) {
        super(context);
        // In the layout editor initView is skipped, so no size resources are read and no surface
        // callback is registered.
        if ( !isInEditMode() ) {
            initView();
        }
        // Set outside the edit-mode check because it is a final field that every constructor must
        // assign.
        scrollStep = this.getResources().getDimensionPixelSize(DiversityDimenResources.diversity_finish_pic_animation);
    }

    public AutoScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if ( !isInEditMode() ) {
            initView();
        }
        scrollStep = this.getResources().getDimensionPixelSize(DiversityDimenResources.diversity_finish_pic_animation);
    }

    public AutoScrollImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if ( !isInEditMode() ) {
            initView();
        }
        scrollStep = this.getResources().getDimensionPixelSize(DiversityDimenResources.diversity_finish_pic_animation);
    }

    Paint borderPaint;
    Paint fillPaint;
    SurfaceHolder surfaceHolder;
    volatile Thread worker;

    int imageWidth;
    int imageHeight;
    float imageSize;
    float imagePadding;

    private void initView() {

        imageSize = this.getResources().getDimensionPixelSize(DiversityDimenResources.diversity_finish_pic_size);
        imagePadding = this.getResources().getDimensionPixelSize(DiversityDimenResources.diversity_finish_pic_padding);
        borderPaint = new Paint();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        borderPaint.setAntiAlias(true);

        surfaceHolder = getHolder();
        // Together with setZOrderOnTop below, the surface is drawn above the window, and its
        // transparent pixels show the views beneath.
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        // Registers this view, so the callbacks below start and stop the worker thread and record
        // the size.
        surfaceHolder.addCallback(this);

        setZOrderOnTop(true);

    }

    public void setImages(final List list) {

        // A zero width means surfaceChanged has not run yet. An extra callback then repeats this
        // call with the same list once the surface reports its size.
        if ( imageWidth == 0 ) {
            // View is not online
            this.getHolder().addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // setImagesを実行
                    AutoScrollImageView.this.setImages(list);
                }
            });
        } else {
            // View is online
            images.clear();
            for ( int i = 0; i < list.size(); i++ ) {
                // Every bitmap is wrapped with the current surface width. The list is cleared
                // first, so repeated calls replace the images rather than append to them.
                images.add(new ScrollFrame(this, (Bitmap) list.get(i), imageWidth));
            }
        }
    }

    final float scrollStep;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Switches to RGBA_8888 once the surface exists. A fresh thread is started on every
        // creation, since a Thread cannot be restarted after it ends.
        holder.setFormat(PixelFormat.RGBA_8888);
        worker = new Thread(scrollRunnable);
        worker.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The field is cleared before joining, and interrupts are swallowed, so the method returns
        // only after the old thread has ended. With no thread it returns at once.
        Thread stopping = worker;
        worker = null;
        boolean retry = stopping != null;
        while ( retry ) {
            try {
                stopping.join();
                retry = false;
            } catch ( InterruptedException e ) {
                // 描画スレッドの終了を待ち続ける
            }
        }
    }

    /**
     * Built at construction, before any surface callback, and handed this view.
     */
    private Runnable scrollRunnable = new AutoScrollDrawer(this);

}
