/*
 * Shows one seasons event: title, lead, image, an HTML description indented around the image area,
 * and a grid of related items. newInstance stores the event id and view code in the arguments, and
 * the overridden setArguments copies them into seasonsId and dispId. onCreateView sets the view
 * code and keeps view references. If no ExhibitInfo is held yet, it requests
 * seasons_events/<id>.json with a SeasonsDetailCallback; otherwise setView fills the views at
 * once. setView defers the description until imageView has been laid out, and makeSpan then
 * indents it using finalHeight and finalWidth.
 */
package jp.mivinia.archive;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import jp.co.fenrenix.library.network.GetRequest;
import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.BaseFragment;
import jp.mivinia.R;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.ImageLoader;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content.GridImageAdapter;
import jp.mivinia.content2.ExhibitInfo;
import jp.mivinia.content2.RelatedContent;
import jp.mivinia.view.ExpandableHeightGridView;

/**
 * @describe 万博アーカイブ
 *           Seasons Fragment
 */
public class ArchiveSeasonsDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/** ID. */
	private static final String KEY_SEASONS_ID = "seasons_id";
	/**
	 * Empty until setArguments runs; setView later overwrites it with seasons.title, which is the
	 * value the grid adapter receives.
	 */
	String seasonsId = "";
	private String dispId;
	/**
	 * Null until loaded; setView treats null as the error case and shows the default image.
	 */
	ExhibitInfo seasons;
	private TextView textViewName;
	private TextView textViewSubName;
	private TextView textViewDescription;
	ImageView imageView;
	ExpandableHeightGridView gridView;
	/**
	 * finalHeight and finalWidth set the size of the indented area in makeSpan.
	 */
	int finalHeight;
	int finalWidth;

	/** 画像設定. */
	private Drawable loadImage;
	/** 画像設定. */
	private Drawable defaultImage;

	/**
	 * Seasons詳細JSONの取得.
	 *
	 * @param id seasonsId
	 */
	private void getSeasons(String id) {
		// Does nothing while detached, since the request and its progress message need the
		// activity; the URL carries the id plus the user and view codes.
		LogUtil.logTrace();
		Activity activity = getActivity();
		if (activity != null) {
			SeasonsDetailCallback callback = new SeasonsDetailCallback(this);
			LogUtil.logTrace();
			Context context = activity.getApplicationContext();
			LogUtil.logTrace();
			String url = String.format("https://archive-app.example/mobile/seasons_events/%s.json?user_code=%s&view_code=%s",
					id, CommonUtils.getUserCode(context), UserIdStore.getViewCode());
			GetRequest request = new GetRequest(url, callback);
			request.setParams(null);
			request.setProgressMessage(ApiRequests.getProgressMessage(context));
			request.executeAsync(activity);
		}
	}

	/**
	 * @param text
	 *            String
	 */
	final void makeSpan(String text) {
		// The span covers 0 to length - 1 of the parsed text, so the last character falls outside
		// it.
		Spanned spanned = Html.fromHtml(text);
		SpannableString spString = new SpannableString(spanned);
		int end = spanned.length() - 1;

		Rect bounds = new Rect();
		String firstTenChars = text.substring(0, Math.min(10, text.length()));
		textViewDescription.getPaint().getTextBounds(firstTenChars, 0, 1, bounds);
		float textHeight = textViewDescription.getPaint().getFontSpacing();

		// The indented line count is finalHeight divided by the font's line spacing, truncated:
		// 300 px over 42 px spacing gives 7 lines. The indent width is finalWidth plus 10 px.
		int lines = (int) (finalHeight / textHeight);

		IndentSpan indentSpan = new IndentSpan(this, lines, finalWidth + 10);
		spString.setSpan(indentSpan, 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		textViewDescription.setText(spString);

	}

	/**
	 * Use this factory method to create a new instance of this fragment.
	 * @param categoryId categoryId
	 * @param viewCode viewCode
	 * @return A new instance of fragment ArchiveSeasonsDetailFragment.
	 */
	public static ArchiveSeasonsDetailFragment newInstance(String categoryId, String viewCode) {

		ArchiveSeasonsDetailFragment fragment = new ArchiveSeasonsDetailFragment();
		Bundle args = new Bundle();
		// categoryId is stored under seasons_id and reaches seasonsId through setArguments.
		args.putString(KEY_SEASONS_ID, categoryId);
		args.putString("view_code", viewCode);
		fragment.setArguments(args);
		return fragment;

	}

	/**
	 * ActionBar表示.
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Enables the options menu and locks the drawer for the detail screen.
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setDrawerLock();
	}

	/**
	 * コンストラクタ.
	 */
	public ArchiveSeasonsDetailFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logTrace();
		// dispId comes from the view_code argument, e.g. A22-A21 when opened from the seasons
		// list.
		UserIdStore.setViewCode(dispId);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.archive_seasons_detail, container, false);
		setCenterTitleActionbar(getString(R.string.Seasons));

		Bundle args = getArguments();
		// Re-applying the stored arguments through the overridden setArguments reloads seasonsId
		// and dispId from the bundle.
		if (args != null) {
			setArguments(args);
		}

		// 参照保持
		textViewName = (TextView) view.findViewById(R.id.textTitle);
		textViewSubName = (TextView) view.findViewById(R.id.textLead);
		textViewDescription = (TextView) view.findViewById(R.id.textView);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		gridView = (ExpandableHeightGridView) view.findViewById(R.id.gridImage);
		// Grid taps go to SeasonsItemClickListener, not to this fragment's empty onItemClick.
		gridView.setOnItemClickListener(new SeasonsItemClickListener(this));

		// ContentFieldの設定
		if (seasons == null) {
			// A held ExhibitInfo skips the network request and fills the views directly.
			getSeasons(seasonsId);
		} else {
			setView();
		}

		return view;
	}

	final void setView() {
		LogUtil.logTrace();
		// Does nothing while detached; the placeholder drawables are loaded once and reused on
		// later calls.
		Activity activity = getActivity();
		if (activity != null) {
			Context context = activity.getApplicationContext();
			Resources res = context.getResources();

			if (loadImage == null) loadImage = res.getDrawable(R.drawable.now_loading);
			if (defaultImage == null) defaultImage = res.getDrawable(R.drawable.no_image);

			// エラーの場合対応する
			if (seasons == null) {
				if (imageView != null) imageView.setImageDrawable(defaultImage);
			} else {

				// Field mapping: title goes to seasonsId, subtitle to the title view, summary to
				// the lead view, details to the description, and notes to the image URL.
				seasonsId = seasons.title;
				String title = seasons.subtitle;
				String subtitle = seasons.summary;
				String description = seasons.details;
				String imageurl = seasons.notes;
				// An empty URL shows the default image; otherwise ImageLoader gets both drawables
				// and imageView's current width and height.
				if (!CommonUtils.isEmpty(imageurl)) {
					// 画像ダウンロード
					ImageLoader.loadImage(context, imageurl, imageView, loadImage, defaultImage, imageView.getWidth(), imageView.getHeight());
				} else {
					imageView.setImageDrawable(defaultImage);
				}

				// Title and lead are set at once, while a non-empty description waits for
				// imageView's next global layout through SpanLayoutListener.
				textViewName.setText(title);
				textViewSubName.setText(subtitle);
				// コメントセット.
				if (!CommonUtils.isEmpty(description) ) imageView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanLayoutListener(this, description));

				// アルバムセット
				RelatedContent[] items = seasons.items;
				// Without items, no grid adapter is set, and setExpanded is applied only together
				// with an adapter.
				if (items != null) {
					gridView.setAdapter(new GridImageAdapter(context, Arrays.asList(items), seasonsId));
					gridView.setExpanded(true);
				}

			}

		}

	}

	/**
	 * Empty; clicks on the grid are handled by SeasonsItemClickListener.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
	}

	@Override
	public void setArguments(Bundle args) {

		// The arguments are also passed to super so they survive recreation. Missing keys become
		// empty strings.
		super.setArguments(args);
		// A null bundle leaves seasonsId and dispId as they were.
		if (args != null) {
			seasonsId = args.getString(KEY_SEASONS_ID, "");
			dispId = args.getString("view_code", "");
		}

	}


}
