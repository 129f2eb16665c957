/*
 * Request callback for one seasons entry; every outcome stores a result in the fragment's seasons
 * field and then calls setView. A success maps the response JSON into a new ExhibitInfo, including
 * the related_contents array parsed by RelatedContent. A success without JSON, an error or a
 * failed response stores null, and an error or failure also shows a message on the fragment's
 * activity.
 */
package jp.mivinia.archive;

import org.json.JSONObject;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.content2.ExhibitInfo;
import jp.mivinia.content2.RelatedContent;

final class SeasonsDetailCallback implements RequestCallback
{
    final ArchiveSeasonsDetailFragment fragment;
    
    SeasonsDetailCallback(ArchiveSeasonsDetailFragment fragment)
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
        
        fragment.seasons = null;
        fragment.setView();

        CommonUtils.showError(fragment.getActivity(), error);
    }

    @Override
    public final void onSuccess(Response response)
    {
        LogUtil.logTrace();
        
        JSONObject json = response.getJson();
        LogUtil.logTrace();
        ExhibitInfo seasons;
        // A null getJson result stores null, the same as an error.
        if (json == null)
        {
            LogUtil.logDebug("json is null.");
            seasons = null;
        }
        else
        {
            seasons = new ExhibitInfo();
            // Keys map to fields as written: id to title, name to subtitle, subname to summary,
            // description to details and image_url to notes, each read through optStringOrNull.
            seasons.title = CommonUtils.optStringOrNull(json, "id");
            seasons.subtitle = CommonUtils.optStringOrNull(json, "name");
            seasons.summary = CommonUtils.optStringOrNull(json, "subname");
            seasons.details = CommonUtils.optStringOrNull(json, "description");
            seasons.notes = CommonUtils.optStringOrNull(json, "image_url");
            seasons.items = RelatedContent.parseArray(CommonUtils.optJSONArrayOrNull(json, "related_contents"));
        }
        fragment.seasons = seasons;
        fragment.setView();
    }

    @Override
    public final void onFailure(Response response)
    {
        LogUtil.logTrace();
        
        fragment.seasons = null;
        fragment.setView();

        CommonUtils.showApiError(fragment.getActivity(), "mobile/seasons_events/%s.json?user_code=%s&view_code=%s", response);
    }
}
