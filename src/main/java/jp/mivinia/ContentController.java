package jp.mivinia;

/**
 * Lifecycle callbacks for a content component, plus a readiness check.
 */
public interface ContentController {
        void onLoad();

        void onError(int progress);

        void onReset();

        void onRelease();

        boolean isReady();

        void onClose();
}
