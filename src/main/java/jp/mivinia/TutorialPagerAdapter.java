/*
 * Supplies tutorial pages to a ViewPager. The page list is copied at construction, and each page
 * view is inflated on demand from its TutorialPage. Layout type 1 gets the titled layout and, on
 * the last page when a TutorialNextListener is present, a visible button wired to that listener;
 * other types get the plain layout. Views are added to the pager when created and removed when
 * destroyed. Each view is also the key object the pager uses to match views to pages.
 */
package jp.mivinia;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * もっと案内表示画面のページャーオブジェクト
 *
 */

public final class TutorialPagerAdapter extends PagerAdapter {
    /**
     * 「完了」ボタンのリスナー
     */
    TutorialNextListener listener;
    /**
     * コンテキスト
     */
    private Context context;
    /**
     * もっと案内画面のページ一覧
     */
    private List pages;

    public TutorialPagerAdapter(final Context ctxt,
            final List pageList, final TutorialNextListener l) {
        context = ctxt;
        // Copying into a new list keeps later changes to the caller's list from altering getCount
        // while the pager is in use. A null pageList throws here.
        pages = new ArrayList();
        pages.addAll(pageList);

        listener = l;
    }
    
    /**
     * 最後のページかどうかの判定
     * 
     * @param page
     *            ページ数
     *            
     * @return true：最後のページ場合、 false：最後のページではない場合
     */
    private boolean isLastPosition(final int page) {
        // 一番最後のページの場合のみ完了ボタンを表示
        if (listener != null) {
            // With three pages, only position 2 counts as last. With no listener, no page counts
            // as last, so neither the button nor the center crop is ever applied. With an empty
            // list, size minus one is -1 and no position matches.
            return (page == pages.size() - 1);
        }
        return false;
    }
    
    /**
     * ViewPagerクラス
     * 各パーツ作成
     *
     * @param container
     *            コンテナ
     * @param position
     *            ページ位置
     * @return ビュー
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // 項目を取得
        TutorialPage page = (TutorialPage) pages.get(position);

        // 項目を設定
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = null;
        if (page.layoutType == 1) {
            // Inflating with a null parent ignores the layout root's own layout parameters; the
            // view is attached to the pager further down.
            layout = layoutInflater.inflate(R.layout.tutorial_page_item, null);
            TextView title_text_v = (TextView) layout
                    .findViewById(R.id.textTitle);
            title_text_v.setText(page.titleResId);
            // Only the last page gets a visible button, which calls the listener through
            // TutorialNextClickListener.
            if (isLastPosition(position)) {
                ImageView button = (ImageView) layout
                        .findViewById(R.id.imagebutton);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new TutorialNextClickListener(this));
            }
        } else {
            layout = layoutInflater.inflate(R.layout.tutorial_page_item_normal,
                    null);
        }
        // Both layouts are expected to contain textMessage and imageview, because every page looks
        // them up.
        TextView text_v = (TextView) layout.findViewById(R.id.textMessage);
        text_v.setText(page.messageResId);
        ImageView view_i = (ImageView) layout.findViewById(R.id.imageview);
        view_i.setImageResource(page.imageResId);
        if (isLastPosition(position)) {
            // The last page's image is center-cropped; earlier pages keep the scale type set in
            // their layout.
            view_i.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(layout);
        // The inflated view itself is the key: isViewFromObject compares it with equals, and
        // destroyItem removes it from the container.
        return layout;
    }

    /**
     * ViewPagerクラス
     * 各パーツ廃棄
     *
     * @param container
     *            コンテナ
     * @param obj
     *            オブジェクト
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object obj) {
        container.removeView((View) obj);
    }

    /**
     * ViewPagerクラス
     *
     * @return 項目の数
     */
    @Override
    public int getCount() {
        return pages.size();
    }
    
    /**
     * ViewPagerクラス
     *
     * @param view
     *            ビュー
     * @param obj
     *            オブジェクト
     * @return true：同じ場合、 false：異なる場合
     */
    @Override
    public boolean isViewFromObject(final View view, final Object obj) {
        return view.equals(obj);
    }
}
