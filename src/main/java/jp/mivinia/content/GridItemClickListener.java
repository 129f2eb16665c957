/*
 * Handles taps on the related-content grid by loading the tapped item into the same fragment. It
 * reads the RelatedContent at the tapped position and ignores items without an id and the item
 * already shown. It then calls getContent with the new id and posts a scroll to the top. The
 * fragment's contentsId and the dimmed cell change only when the response arrives and setView
 * runs.
 */
package jp.mivinia.content;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.RelatedContent;

/**
 * 関連コンテンツの画像タップ。
 * タップしたコンテンツを取得して表示する。
 */
final class GridItemClickListener implements AdapterView.OnItemClickListener {

    final ContentsFragment fragment;
    
    GridItemClickListener(ContentsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.logTrace();
        RelatedContent content = (RelatedContent) fragment.gridView.getItemAtPosition(position);
        if (content != null && !CommonUtils.isEmpty(content.id)) {
            LogUtil.logDebug("current contents id=" + fragment.contentsId + " tap contents id=" + content.id);
            if (!content.id.equals(fragment.contentsId)) {
                fragment.getContent(content.id);
                if (fragment.scrollView != null) {
                    fragment.scrollView.post(new GridItemScrollTopRunnable(this));
                }
                LogUtil.logDebug("selected content id=" + content.id);
            }
        }
    }
}
