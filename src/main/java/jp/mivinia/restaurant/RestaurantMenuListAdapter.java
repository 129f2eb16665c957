/*
 * Backs the restaurant menu list. Each Dish row shows its image, loaded through ImageLoader at the
 * menu image size, and its name as the title. Rows are recycled through a RestaurantMenuViewHolder
 * kept in the view tag, which caches the image view. The loading and fallback drawables are
 * created once per adapter and shared by all rows.
 */
package jp.mivinia.restaurant;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.R;
import jp.mivinia.common.ImageLoader;
import jp.mivinia.content2.Dish;

/**
 * レストランメニューリストアダプタ
 */
public final class RestaurantMenuListAdapter extends ArrayAdapter<Dish> {
    private Drawable loadingImage;
    private Drawable noImage;

    /**
     * コンストラクタ
     * 
     * @param context
     * @param objects
     */
    public RestaurantMenuListAdapter(Context context, List<Dish> objects) {
        // Resource id 0 is passed because getView inflates row_restaurant_menu itself.
        super(context, 0, objects);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.logTrace();

        Context context = getContext();
        View view = convertView;

        RestaurantMenuViewHolder holder;

        // A row is inflated only when there is no recycled view. attachToRoot is false because the
        // list view adds the row itself.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.row_restaurant_menu, parent, false);

            holder = new RestaurantMenuViewHolder(this);
            holder.logoView = (ImageView) view.findViewById(R.id.imageLogo);
            view.setTag(holder);
        } else {
            holder = (RestaurantMenuViewHolder) view.getTag();
        }

        Dish value = getItem(position);
        ImageView imageView = holder.logoView;
        // Resets a recycled row to the loading picture so it does not keep showing the previous
        // dish's image before ImageLoader is called.
        imageView.setImageResource(R.drawable.now_loading);
        Resources resources = context.getResources();
        if (loadingImage == null) {
            loadingImage = resources.getDrawable(R.drawable.now_loading);
        }
        if (noImage == null) {
            noImage = resources.getDrawable(R.drawable.no_image);
        }
        ImageLoader
                .loadImage(context, value.imageUrl,
                        imageView, loadingImage, noImage,
                        resources.getDimension(R.dimen.resutrant_menu_width),
                        resources.getDimension(R.dimen.resutrant_menu_height));

        // The title view is looked up on each call because the holder caches only the image view.
        // For example, position 2 shows the third dish's name.
        TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
        textTitle.setText(value.name);

        return view;
    }
}
