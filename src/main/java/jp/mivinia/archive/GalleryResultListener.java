package jp.mivinia.archive;

import java.util.List;

/**
 * GallerySearchCallback calls this only with a non-null, non-empty list.
 */
public interface GalleryResultListener {

    /**
     * 結果を受信した場合.
     * @param contents コンテンツリスト
     */
    void onResultsReceived(List contents);

}
