/*
 * Shows one content item: a square main image, a collapsible content summary, a collapsible theme
 * summary with external links, and a grid of related items. onCreateView reads the view code and
 * id from the arguments and binds the views and listeners. It then renders a ContentDetail passed
 * to the constructor, or calls getContent, whose response comes back through ContentLoadCallback
 * into setView. The listener and runnable classes of this package read and write the
 * package-private fields directly, so those fields are shared state. Tapping a related item
 * reloads this fragment with another id instead of opening a new screen.
 */
package jp.mivinia.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.ImageLoader;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content2.ContentDetail;
import jp.mivinia.content2.RelatedContent;
import jp.mivinia.content2.ThemeInfo;
import jp.mivinia.view.ExpandableHeightGridView;

public class ContentsFragment extends BaseFragment {

    ExpandableHeightGridView gridView;  // 関連コンテンツ
    ImageView imageContentOpen;
    ImageView imageThemeOpen;
    ScrollView scrollView;
    TextView textViewContentName;
    TextView textViewThemeName;

    /** コンテンツメイン画像表示領域 */
    private ImageView imageViewMainContent;
    /**
     * Placeholder shown while the main image loads; loaded once and reused, and left null if
     * decoding ran out of memory.
     */
    private Drawable loadImage;

    private GridImageAdapter gridImageAdapter;  // 関連コンテンツ用
    
    /**
     * Set by getContent when no id is given for view codes A02-A01 and A02-Y, so that the next
     * setView opens both summary panels; setView clears it after use.
     */
    private boolean isFirstPageOfInnovation = false;
    
    /** コンテンツレイアウト */
    private RelativeLayout contentLayout;
    private LinearLayout contentLayoutData;
    private TextView textViewContentDescription;

    /**
     * コンテンツ概要からの外部リンク
     * Android標準ブラウザ起動
     */
    private RelativeLayout contentLinkLayout;
    private ImageView imgContentLink;
    /**
     * Read by ContentLinkClickListener; setView assigns it only when the loaded content has a
     * non-empty related URL, and hides the link row otherwise.
     */
    String contentUrl;

    /** テーマレイアウト */
    private RelativeLayout themeLayout;
    private LinearLayout themeLayoutData;
    private TextView textViewThemeDescription;

    /**
     * テーマ概要からの外部リンク
     * Android標準ブラウザ起動
     */
    private RelativeLayout themeLinkLayout;
    private ImageView imgThemeLink;
    
    /**
     * Read by ThemeLinkClickListener; setView assigns it only when the theme has a non-empty
     * related URL.
     */
    String themeUrl;

    /** コンテンツ取得APIの結果を受け取るコールバック */
    private RequestCallback resultIf = new ContentLoadCallback(this);
    
    /**
     * UI上で指定されたコンテンツのID。
     */
    String contentsId;
    /**
     * View code from the "view_code" argument; it chooses the action bar title and which request
     * getContent sends, and is also stored in UserIdStore.
     */
    private String dispId;

    /**
     * UI上で利用。
     */
    ContentDetail content;
    
    /**
     * Fallback image handed to ImageLoader together with loadImage; loaded lazily once.
     */
    private Drawable defaultImage;
    
    /**
     * 空のFragment
     */
    public ContentsFragment() {
        
    }

    /**
     * コンテンツ取得レスポンスを持つFragment
     * @param content
     */
    public ContentsFragment(ContentDetail content) {
        // With content given, onCreateView renders it at once instead of requesting it.
        this.content = content;
    }
    
    /**
     * Stores the view code and id under "view_code" and "id", which onCreateView reads back; a
     * null contentId makes getContent send the id-less request, and only for view codes A02-A01
     * and A02-Y.
     */
    public static ContentsFragment newInstance(String dispId, String contentId) {
        ContentsFragment fragment = new ContentsFragment();
        Bundle args = new Bundle();

        args.putString("view_code", dispId);
        args.putString("id", contentId);

        // set data to args
        fragment.setArguments(args);

        return fragment;
    }
    
    /**
     * content must not be null, since its id is read here. The id goes into the arguments so that
     * a fragment recreated by the system through the empty constructor, with content null, can
     * still fetch the same item.
     */
    public static ContentsFragment newInstance(String dispId, ContentDetail content) {
        ContentsFragment fragment = new ContentsFragment(content);
        Bundle args = new Bundle();

        args.putString("view_code", dispId);
        // set data to args
        args.putString("id", content.id);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the items other screens added, so this screen shows no options menu;
        // setHasOptionsMenu in onCreateView makes this callback run.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.logTrace();
        
        setHasOptionsMenu(true);

        // レフトメニュー無効
        setDrawerLock();

        // Without arguments, contentsId and dispId keep their current values; a missing
        // "view_code" becomes an empty string and a missing "id" becomes null.
        Bundle args = getArguments();
        String title;

        if (args != null) {
            LogUtil.logDebug("param is not null.");
            contentsId = args.getString("id", null);
            dispId = args.getString("view_code", "");
        }

        title = getTitle(dispId);

        // The request URLs built in getContent read the view code back from UserIdStore, so it
        // must be stored before any request.
        UserIdStore.setViewCode(dispId);
        LogUtil.logDebug("contentsId=" + contentsId + " dispId=" + dispId + " title=" + title);
        View view = inflater.inflate(R.layout.contents, container, false);
        setCenterTitleActionbar(title);

        // Reset on every view creation, so only an id-less getContent call can open both panels.
        isFirstPageOfInnovation = false;

        scrollView = (ScrollView)view.findViewById(R.id.scrollview_contents_detail);


        // メインコンテンツの部分
        contentLayout = (RelativeLayout) view.findViewById(R.id.layoutPhotoTitle);
        imageViewMainContent = (ImageView) view.findViewById(R.id.imageContent);
        // Makes the main image square at the width getDisplayWidth returns; a width of 1080 gives
        // a 1080 x 1080 image view.
        int w = CommonUtils.getDisplayWidth(getActivity().getApplicationContext());
        ViewGroup.LayoutParams lp = imageViewMainContent.getLayoutParams();
        lp.width = w;
        lp.height = w;
        textViewContentName = (TextView) view.findViewById(R.id.text_title);
        // The content summary panel. Its children are looked up inside it because the theme panel
        // reuses the same child ids (layoutData, textExplain, link_layout, imageLink).
        layoutTitle = (LinearLayout) view.findViewById(R.id.photoTitleContent);
        contentLayoutData = (LinearLayout) layoutTitle.findViewById(R.id.layoutData);
        textViewContentDescription = (TextView) layoutTitle.findViewById(R.id.textExplain);
        contentLinkLayout = (RelativeLayout) layoutTitle.findViewById(R.id.link_layout);


        // テーマの部分
        themeLayout = (RelativeLayout) view.findViewById(R.id.layoutPhotoTheme);
        textViewThemeName = (TextView) view.findViewById(R.id.text_title2);
        // Theme summary panel; children are looked up inside it for the same reason as in the
        // content panel.
        layoutTheme = (LinearLayout) view.findViewById(R.id.photoThemeContent);
        themeLayoutData = (LinearLayout) layoutTheme.findViewById(R.id.layoutData);
        textViewThemeDescription = (TextView) layoutTheme.findViewById(R.id.textExplain);
        themeLinkLayout = (RelativeLayout) layoutTheme.findViewById(R.id.link_layout);



        imageContentOpen = (ImageView) view.findViewById(R.id.imageOpen);
        // The toggle and link listeners work on this fragment's fields, so they are created only
        // after those fields are bound.
        contentLayout.setOnClickListener(new ContentLayoutToggleListener(this));
        imgContentLink = (ImageView) layoutTitle.findViewById(R.id.imageLink);
        imgContentLink.setOnClickListener(new ContentLinkClickListener(this));

        imageThemeOpen = (ImageView) view.findViewById(R.id.imageThemeOpen);
        themeLayout.setOnClickListener(new ThemeLayoutToggleListener(this));
        imgThemeLink = (ImageView) layoutTheme.findViewById(R.id.imageLink);
        imgThemeLink.setOnClickListener(new ThemeLinkClickListener(this));

        // 関連コンテンツ
        gridView = (ExpandableHeightGridView) view.findViewById(R.id.gridImage);
        gridView.setOnItemClickListener(new GridItemClickListener(this));

        // A fragment built with a ContentDetail renders immediately; otherwise setView runs later
        // from ContentLoadCallback, once the response arrives.
        if (content == null) {
            getContent(contentsId);
        } else {
            setView(content);
        }

        scrollView.post(new ContentScrollTopRunnable(this));

        return view;
    }

    /**
     * コンテンツ取得APIを呼び出す。
     * @param contentId
     */
    final void getContent(String contentId) {
        LogUtil.logTrace();
        // Returns without sending anything when detached, since the request needs the activity and
        // its context.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final ApiRequests requests = new ApiRequests();

        // Three request shapes. Without an id, only A02-A01 and A02-Y send a request and also mark
        // the next render to open both panels. With an id, A02-A01 asks for that item in the
        // user-scoped form, and every other view code uses the per-content form with the user code
        // as a query parameter.
        if (contentId == null) {
            if ("A02-A01".equals(dispId)
                    || "A02-Y".equals(dispId)) {
                isFirstPageOfInnovation = true;
                final RequestCallback resultIf = this.resultIf;
                LogUtil.logTrace();
                final Context c = activity.getApplicationContext();
                LogUtil.logTrace();
                String url = String.format("http://content-host.example/mobile/users/%s/contents/innovation.json?view_code=%s",
                        CommonUtils.getUserCode(c), UserIdStore.getViewCode());
                GetRequest iRequest = new GetRequest(url, resultIf);
                iRequest.setJsonString(null);
                iRequest.setProgressMessage(ApiRequests.getProgressMessage(c));
                iRequest.executeAsync(activity);
            }
        } else {
            if ("A02-A01".equals(dispId)) {
                final RequestCallback resultIf = this.resultIf;
                LogUtil.logTrace();
                final Context c = activity.getApplicationContext();
                LogUtil.logTrace();
                String url = String.format("http://content-host.example/mobile/users/%s/contents/%s/innovation.json?view_code=%s",
                        CommonUtils.getUserCode(c), contentId, UserIdStore.getViewCode());
                GetRequest iRequest = new GetRequest(url, resultIf);
                iRequest.setJsonString(null);
                iRequest.setProgressMessage(ApiRequests.getProgressMessage(c));
                iRequest.executeAsync(activity);
            } else {
                final RequestCallback resultIf = this.resultIf;
                LogUtil.logTrace();
                final Context c = activity.getApplicationContext();
                LogUtil.logTrace();
                String url = String.format("http://content-host.example/mobile/contents/%s.json?user_code=%s&view_code=%s",
                        contentId, CommonUtils.getUserCode(c), UserIdStore.getViewCode());
                GetRequest iRequest = new GetRequest(url, resultIf);
                iRequest.setJsonString(null);
                iRequest.setProgressMessage(ApiRequests.getProgressMessage(c));
                iRequest.executeAsync(activity);
            }
        }
    }

    private String getTitle(String dispId) {
        
        String title;
        
        // Only A02-Y and A02-A01 get the innovation title; every other view code, null included,
        // gets the default detail title.
        if ("A02-Y".equals(dispId) || "A02-A01".equals(dispId)) {
            title = getString(R.string.innovation_title);
        } else if ("A30-A18".equals(dispId)
                || "A30-A19".equals(dispId)
                || "A30-A20".equals(dispId)
                || "A30-A16".equals(dispId)
                || "A30-A31".equals(dispId)) {
            title = getString(R.string.contents_detail_default_title);
        } else {
            title = getString(R.string.contents_detail_default_title);
        }
        return title;
    }

    /**
     * 画面読み込みAPIコール後のコンテンツ設定
     *
     * @param content
     */
    final void setView(final ContentDetail content) {
        LogUtil.logTrace();
        // The response can arrive after the fragment has been detached, so rendering is skipped
        // then.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        final Context c = activity.getApplicationContext();
        // Every section is made visible again first, because an earlier render may have hidden
        // some; the checks below then hide only what this content lacks.
        if (imageViewMainContent != null) {
            imageViewMainContent.setVisibility(View.VISIBLE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (contentLayoutData != null) {
            contentLayoutData.setVisibility(View.VISIBLE);
        }
        if (contentLinkLayout != null) {
            contentLinkLayout.setVisibility(View.VISIBLE);
        }
        if (themeLayout != null) {
            themeLayout.setVisibility(View.VISIBLE);
        }
        if (themeLayoutData != null) {
            themeLayoutData.setVisibility(View.VISIBLE);
        }
        if (themeLinkLayout != null) {
            themeLinkLayout.setVisibility(View.VISIBLE);
        }


        // With no content, the main image is cleared and both bars are hidden; the related grid
        // keeps whatever it showed before.
        if (content == null) {
            if (imageViewMainContent != null) {
                imageViewMainContent.setImageDrawable(null);
            }
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            if (themeLayout != null) {
                themeLayout.setVisibility(View.GONE);
            }
        } else {

            // ID
            contentsId = content.id;

            // 必要そうな項目を変数に入れる
            // 画像
            String imgUrl = content.imageUrl;

            // コンテンツ情報
            String cName = content.name;
            String cDesc = content.description;
            String cUrl = content.relatedUrl;

            // テーマ情報
            ThemeInfo theme = content.theme;
            String tName;
            String tDesc;
            String tUrl;

            // A missing theme makes all three theme values null, and the theme bar is hidden
            // below.
            if (theme == null) {
                tName = null;
                tDesc = null;
                tUrl = null;
            } else {
                tName = theme.name;
                tDesc = theme.description;
                tUrl = theme.relatedUrl;
            }

            /*
             * 第一階層の画像設定
             */
            if (!CommonUtils.isEmpty(imgUrl)) {
                // Placeholders are loaded once per fragment; an OutOfMemoryError is only logged
                // and leaves the drawable null, and the image is still requested.
                final Resources resources = c.getResources();
                if (loadImage == null) {
                    try {
                        loadImage = resources.getDrawable(R.drawable.now_loading);
                    } catch (OutOfMemoryError e) {
                        LogUtil.logError("out of memory error loading image.", e);

                    }
                }
                if (defaultImage == null) {
                    try {
                        defaultImage = resources.getDrawable(R.drawable.no_image);
                    } catch (OutOfMemoryError e) {
                        LogUtil.logError("out of memory error default image.", e);

                    }
                }
                final int itemWidth = CommonUtils.getDisplayWidth(c);
                // The requested height comes from getHeight, which is 0 until the image view has
                // been laid out.
                ImageLoader.loadImage(c, imgUrl, imageViewMainContent, loadImage, defaultImage, itemWidth, imageViewMainContent.getHeight());
            }

            LogUtil.logTrace();

            // When this flag is false, a URL alone does not keep a summary's data area shown.
            boolean isExternalReferenceLinkEnabled = CommonUtils.getBoolean(c, "is_external_reference_link_enabled");

            /*
             * 第二階層の表示・非表示判定
             */
            if (CommonUtils.isEmpty(cName)) {
                // An empty name hides the whole content bar. Otherwise the data area is hidden
                // when there is no description and no link that counts. A link counts only with
                // the flag on, so no description, a URL and the flag off still hides the data
                // area.
                contentLayout.setVisibility(View.GONE);
            } else if (CommonUtils.isEmpty(cDesc)
                    && (!isExternalReferenceLinkEnabled || CommonUtils.isEmpty(cUrl))) {
                contentLayoutData.setVisibility(View.GONE);
            }
            textViewContentName.setText(cName);

            if (CommonUtils.isEmpty(cDesc)) {
                textViewContentDescription.setVisibility(View.GONE);
            } else {
                textViewContentDescription.setText(cDesc);
            }

            // Without a URL the link row is hidden and contentUrl is not assigned.
            if (CommonUtils.isEmpty(cUrl)) {
                contentLinkLayout.setVisibility(View.GONE);
            } else {
                contentUrl = cUrl;
            }

            if (theme == null) {
                themeLayout.setVisibility(View.GONE);
            } else {
                // Same rule as the content bar: no name hides the theme bar, and no description
                // and no link that counts hide its data area.
                if (CommonUtils.isEmpty(tName)) {
                    themeLayout.setVisibility(View.GONE);
                } else if (CommonUtils.isEmpty(tDesc)
                        && (!isExternalReferenceLinkEnabled || CommonUtils.isEmpty(tUrl))) {
                    themeLayoutData.setVisibility(View.GONE);
                }
                textViewThemeName.setText(tName);

                if (CommonUtils.isEmpty(tDesc)) {
                    textViewThemeDescription.setVisibility(View.GONE);
                } else {
                    textViewThemeDescription.setText(tDesc);
                }

                if (CommonUtils.isEmpty(tUrl)) {
                    themeLinkLayout.setVisibility(View.GONE);
                } else {
                    themeUrl = tUrl;
                }

            }

            // Opens both summary panels with the same icon and wrap changes the toggle listeners
            // make, for the first innovation page only.
            if (isFirstPageOfInnovation) {
                // コンテンツ概要を開く
                imageContentOpen.setImageResource(R.drawable.milano_chevron_white_close);
                layoutTitle.setVisibility(View.VISIBLE);
                textViewContentName.setSingleLine(false);

                // テーマ概要を開く
                imageThemeOpen.setImageResource(R.drawable.milano_chevron_white_close);
                layoutTheme.setVisibility(View.VISIBLE);
                textViewThemeName.setSingleLine(false);

                // Cleared so later renders, such as after tapping a related item, keep the panels
                // as the user left them.
                isFirstPageOfInnovation = false;
            }


            // 関連コンテンツ

            RelatedContent[] initArray = content.relatedContents;
            // A null related list leaves the previous adapter in place. Otherwise the old holders'
            // images are released before the new adapter is set, and contentsId is passed so the
            // adapter dims the matching cell.
            if (initArray != null) {

                gridviewImageClearIfNotEmpty();

                gridImageAdapter = new GridImageAdapter(c, Arrays.asList(initArray), contentsId);
                gridView.setAdapter(gridImageAdapter);
                gridView.setExpanded(true);
            }
        }
    }

    /**
     * Sends an access log for the URL and opens it with an ACTION_VIEW intent while the stored
     * view code is "E05"; the earlier code is saved first and restored after startActivity
     * returns.
     */
    final void showWebsite(final Context context, final String url) {
        LogUtil.logTrace();
        final String viewCode = UserIdStore.getViewCode();
        UserIdStore.setViewCode("E05");
        final String payload = "";
        final ApiRequests requests = new ApiRequests();
        ApiRequests.sendAccessLog(context, payload, url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        UserIdStore.setViewCode(viewCode);
    }
    
    @Override
    public void onDestroyView() {
        // Drops the main image view, grid and adapter after the holders' drawables are cleared, so
        // the destroyed view hierarchy and its images can be released.
        LogUtil.logTrace();
        super.onDestroyView();
        if (imageViewMainContent != null) {
            imageViewMainContent.setImageDrawable(null);
            imageViewMainContent = null;
        }
        
        gridviewImageClearIfNotEmpty();
        gridImageAdapter = null;
        gridView = null;
    }
    
    /**
     * 関連コンテンツ削除
     */
    private void gridviewImageClearIfNotEmpty() {
        // Does nothing before the first adapter exists or while no cell has been bound.
        LogUtil.logTrace();
        if (gridImageAdapter != null && !gridImageAdapter.isHolderSetEmpty()) {
            gridImageAdapter.clearHolders();
        }
    }

    /**
     * The two collapsible summary panels; setView opens them directly on the first innovation
     * page, while the toggle listeners find the same views by id.
     */
    private LinearLayout layoutTitle;
    private LinearLayout layoutTheme;

}
