/*
 * Opens the contents screen for a related item tapped in the seasons detail grid. The item is read
 * from the fragment's gridView at the clicked position. A null item or an empty id is ignored;
 * otherwise the fragment is replaced with a ContentsFragment for that id.
 */
package jp.mivinia.archive;

import android.view.View;
import android.widget.AdapterView;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content.ContentsFragment;
import jp.mivinia.content2.RelatedContent;

final class SeasonsItemClickListener implements AdapterView.OnItemClickListener
{
    final ArchiveSeasonsDetailFragment fragment;
    
    SeasonsItemClickListener(ArchiveSeasonsDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        LogUtil.logTrace();
        
        RelatedContent item = (RelatedContent)fragment.gridView.getItemAtPosition(position);
        if (item != null && !CommonUtils.isEmpty(item.id))
        {
            LogUtil.logDebug((new StringBuilder()).append("current seasons id=").append(fragment.seasonsId).append(" tap contents id=").append(item.id).toString());
            fragment.replaceFragment(ContentsFragment.newInstance("A30-A22", item.id));
        }
    }
}
