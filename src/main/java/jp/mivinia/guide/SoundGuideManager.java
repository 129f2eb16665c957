/*
 * Lazily makes one GuideManager and keeps it in a static field. The synchronized getter ensures
 * that concurrent first calls still create only one.
 */
package jp.mivinia.guide;

import android.content.Context;

import jp.co.dalratix.infosound.guide.GuideManager;

/**
 * Holds the one GuideManager the app shares. It is made on the first request, with the context
 * given (callers pass the application context). TopActivity releases it and clears instance when
 * it is destroyed.
 */
public final class SoundGuideManager {

    /** The shared guide manager, or null before the first request and after release. */
    public static GuideManager instance = null;

    private SoundGuideManager() {
    }

    /**
     * Returns the shared guide manager, making it on first use.
     * @param context コンテキスト
     * @return the shared guide manager
     */
    public static synchronized GuideManager getGuideManager(final Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later contexts are ignored until instance
            // is set back to null.
            instance = new GuideManager(context);
        }
        return instance;
    }
}
