/*
 * Feeds the related-content grid: each cell is an ImageView whose thumbnail ImageLoader fetches at
 * the width one column gets. The cell for the content the fragment is showing is drawn at half
 * opacity. Cells are recycled through an ImageHolder kept in the view tag. Every holder getView
 * binds is recorded in holderSet, so clearHolders can detach the drawables from all of them at
 * once; the fragment calls it before replacing the adapter and when its view is destroyed. The two
 * placeholders are loaded on first use and shared by all cells.
 */
package jp.mivinia.content;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.ImageLoader;
import jp.mivinia.content2.RelatedContent;

/**
 * 関連コンテンツの画像をグリッド表示するアダプタ。
 */
public final class GridImageAdapter extends BaseAdapter {

    /** コンテキスト */
    private Context context;
    
    /**
     * Elements are RelatedContent, cast back here in getView and by GridItemClickListener through
     * getItemAtPosition.
     */
    private List items;
    
    private Drawable defaultDrawable;
    private Drawable loadingDrawable;
    
    /**
     * 表示に使ったHolderを保持しておく。
     * <br/>
     * onDestroyViewで破棄する。
     */
    private Set holderSet = Collections.synchronizedSet(new HashSet());

    /**
     * Id of the content the fragment shows; the cell with the same id is dimmed, and an empty or
     * null id dims nothing.
     */
    private String selectedContentId;


    /**
     * コンストラクタ。
     */
    public GridImageAdapter(Context context, List items, String selectedContentId) {
        this.context = context;
        this.items = items;
        this.selectedContentId = selectedContentId;
    }

    /**
     * Also reports true when holderSet is null, so callers then skip clearing.
     */
    public final boolean isHolderSetEmpty() {
        LogUtil.logTrace();
        if (holderSet != null) {
            return holderSet.isEmpty();
        } else {
            return true;
        }
    }
    
    public final void clearHolders() {
        LogUtil.logTrace();
        LogUtil.logDebug("holderSet.size=" + holderSet.size());
        // Iterating a synchronizedSet must hold its lock; the set is emptied inside the same lock
        // so no holder added meanwhile is dropped uncleared.
        synchronized(holderSet) {
            for (Iterator itr = holderSet.iterator(); itr.hasNext();) {
                ImageHolder holder = (ImageHolder) itr.next();
                // Nulling the drawable lets each cell's image be released; the set is emptied
                // afterwards so the holders are not retained either.
                if (holder != null && holder.imageView != null) {
                    holder.imageView.setImageDrawable(null);
                }
            }
            holderSet.clear();
        }
    }
    
    /**
     * @return 一覧件数
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
        return items.size();
    }

    /**
     * アイテム取得
     * @return 指定位置のアイテム
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int index) {
        return items.get(index);
    }

    /**
     * インデックス取得
     * @return インデックス
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int index) {
        // The position doubles as the id.
        return index;
    }

    /* (非 Javadoc)
     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(int position,
                        View convertView,
                        ViewGroup parentView) {
        LogUtil.logTrace();
        View view;
        ImageHolder holder;
        // 再利用不可の場合新しく生成、再利用可の場合は再利用。
        if (convertView == null) {
            // A new cell is inflated with no parent and gets its holder in the tag; recycled cells
            // are expected to carry that tag, so cell views come only from this method.
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.content_grid_item, null);

            final ImageView imgView = (ImageView) view.findViewById(R.id.image);
            holder = new ImageHolder();
            holder.imageView = imgView;

            /*
             * 再利用するViewにHolderを入れておく
             */
            view.setTag(holder);

        } else {

            view = convertView;

            holder = (ImageHolder) view.getTag();
        }

        Resources resources = context.getResources();
        // Placeholders are loaded on the first getView and kept; after an OutOfMemoryError they
        // stay null and the next call tries again.
        if (loadingDrawable == null) {
            try {
                loadingDrawable = resources.getDrawable(R.drawable.now_loading_thumbnail);
            } catch(OutOfMemoryError e) {
                LogUtil.logError("out of memory error loading image.", e);
            }
        }
        if (defaultDrawable == null) {
            try {
                defaultDrawable = resources.getDrawable(R.drawable.no_image);
            } catch(OutOfMemoryError e) {
                LogUtil.logError("out of memory error default image.", e);
            }
        }

        // A position outside the list shows the default image instead of loading one.
        if (items != null && position >= 0 && position < items.size()) {
            RelatedContent item = (RelatedContent) items.get(position);
            final int defaultItemWidth = CommonUtils.getDisplayWidth(context);
            final int gridViewPadding = (int) resources.getDimension(R.dimen.gridview_padding);
            final int gridViewSpace = (int) resources.getDimension(R.dimen.gridview_horizontal_spacing);
            final int numColumns = (int) resources.getInteger(R.integer.gridview_num_columns);
            // Column width is the display width minus both side paddings and the gaps between
            // columns, split evenly. Width 1080, padding 16, spacing 8 and 3 columns give (1080 -
            // 32 - 16) / 3 = 344, and the image is requested square at that size.
            final int defaultImageWidth = 
                    (defaultItemWidth - gridViewPadding * 2 - gridViewSpace * (numColumns - 1)) / numColumns;

            final String imgUrl = item.imageUrl;
            ImageLoader.loadImage(context, imgUrl, holder.imageView, loadingDrawable, defaultDrawable, defaultImageWidth, defaultImageWidth);      

            // 127 of 255 is the half opacity; the else branch resets to 255 because a recycled
            // cell may still carry the dimmed alpha of the selected item.
            if (!CommonUtils.isEmpty(selectedContentId) && selectedContentId.equals(item.id)) {
                // 指定されたコンテンツの画像は透明度50％
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.imageView.setAlpha(127);
                } else {
                    holder.imageView.setImageAlpha(127);
                }
            } else {
                // 元に戻す
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.imageView.setAlpha(255);
                } else {
                    holder.imageView.setImageAlpha(255);
                }
            }

        } else {
            holder.imageView.setImageDrawable(defaultDrawable);
        }

        // Added for recycled cells too; the set ignores duplicates, so each holder is held once.
        holderSet.add(holder);

        return view;
    }

}
