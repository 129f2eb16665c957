/*
 * Request callback for the gallery contents list. On success it parses the body into ContentItem
 * entries and hands them to the fragment's galleryDownloadInterface; the other outcomes only log.
 */
package jp.mivinia.archive;

import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.content2.ContentItem;

final class GalleryLoadCallback implements RequestCallback
{
    final ArchiveGalleryFragment fragment;
    
    GalleryLoadCallback(ArchiveGalleryFragment fragment)
    {
        this.fragment = fragment;
    }
    

    @Override
    public final void onStart()
    {
        LogUtil.logTrace();
    }

    @Override
    public final void onError(Exception error)
    {
        LogUtil.logTrace();
    }

    @Override
    public final void onSuccess(Response response)
    {
        LogUtil.logTrace();
        
        List list = ContentItem.parseList(response.body);
        
        fragment.galleryDownloadInterface.setItems(list);
        fragment.galleryDownloadInterface.hideProgress();
        fragment.galleryDownloadInterface.refresh();
        // The progress indicator is hidden before the refresh and shown again if the interface
        // still reports itself busy afterwards.
        if (fragment.galleryDownloadInterface.isBusy())
        {
            fragment.galleryDownloadInterface.showProgress();
        }
    }

    @Override
    public final void onFailure(Response response)
    {
        LogUtil.logTrace();
    }
}
