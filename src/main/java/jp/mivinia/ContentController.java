package jp.mivinia;

public interface ContentController {
        void onLoad();

        void onError(int progress);

        void onStop();

        void onRelease();

        boolean isReady();

        void onClose();
}
