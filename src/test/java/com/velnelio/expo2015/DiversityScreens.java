package com.velnelio.expo2015;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Shadows;

/** What the finish screen's picture strip holds, for tests outside this package. */
public final class DiversityScreens {
    private DiversityScreens() {
    }

    /** Gives the strip its surface as the system would: created, then sized, the view first. */
    public static void surfaceReady(AutoScrollImageView strip, int width, int height) {
        SurfaceHolder holder = strip.getHolder();
        strip.surfaceCreated(holder);
        strip.surfaceChanged(holder, 0, width, height);
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
                Shadows.shadowOf(strip).getFakeSurfaceHolder().getCallbacks())) {
            if (callback != strip) {
                callback.surfaceChanged(holder, 0, width, height);
            }
        }
    }

    /** The vertical middles of the pictures the strip draws from now on (its surface draws on a recording canvas). */
    public static List<Float> drawnMiddles(AutoScrollImageView strip) {
        List<Float> middles = Collections.synchronizedList(new ArrayList<Float>());
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                middles.add((top + bottom) / 2);
            }
        };
        SurfaceHolder holder = strip.surfaceHolder;
        strip.surfaceHolder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] { SurfaceHolder.class },
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : method.invoke(holder, args));
        return middles;
    }

    /** The pictures in the strip. */
    public static int frames(AutoScrollImageView strip) {
        return strip.images.size();
    }

    /** True while the strip's drawing thread runs. */
    public static boolean scrolling(AutoScrollImageView strip) {
        return strip.worker != null && strip.worker.isAlive();
    }

    /** Takes the surface away, which ends the drawing thread. */
    public static void surfaceGone(AutoScrollImageView strip) {
        strip.surfaceDestroyed(strip.getHolder());
    }
}
