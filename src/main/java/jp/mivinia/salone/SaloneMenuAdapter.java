/*
 * Builds the Salone menu rows, choosing the layout from each MenuItem2's state and filling the
 * title from its titleResId. States 1 and 4 use archive_top_row with the item's icon, and state 4
 * also shows a badge. States 2 and 5 use top_row, and state 5 also shows its badge. State 3 uses
 * top_image_text_row.
 */
package jp.mivinia.salone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.mivinia.R;
import jp.mivinia.common.MenuItem2;

/**
 * ミラノサローネ メニューアダプタクラス
 * 
 */
public final class SaloneMenuAdapter extends ArrayAdapter<MenuItem2> {

    /**
     * コンストラクタ
     *
     * @param context
     * @param values
     */
    public SaloneMenuAdapter(Context context, List<MenuItem2> values) {
        super(context,  0, values);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // For any state other than 1 to 5, the passed convertView is used as it is.
        View v = convertView;
        MenuItem2 menuItem = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on each call, so every row takes its layout from its own state.
        // Inflating with a null parent means the layout params of the row XML's root are not
        // applied.
        if (menuItem.state == 1) {
            v = inflater.inflate(R.layout.archive_top_row, null);

            // 画像の設定
            ImageView image = (ImageView) v.findViewById(R.id.imageView);
            image.setImageResource(menuItem.iconResId);
        }

        else if (menuItem.state == 2) {
            v = inflater.inflate(R.layout.top_row, null);
        }

        // ChameleonCode
        else if (menuItem.state == 3) {
            v = inflater.inflate(R.layout.top_image_text_row, null);
        }

        // クリッピングス
        else if (menuItem.state == 4) {
            v = inflater.inflate(R.layout.archive_top_row, null);

            // 画像の設定
            ImageView badge = (ImageView) v.findViewById(R.id.imageBadge);
            badge.setVisibility(View.VISIBLE);

            // 画像の設定
            ImageView image = (ImageView) v.findViewById(R.id.imageView);
            image.setImageResource(menuItem.iconResId);
        }

        else if (menuItem.state == 5) {
            v = inflater.inflate(R.layout.top_row, null);

            // 画像の設定
            ImageView image = (ImageView) v.findViewById(R.id.imageBadge);
            image.setVisibility(View.VISIBLE);
        }

        // 項目名
        TextView titleView = (TextView) v.findViewById(R.id.textTitle);
        String title = getContext().getString(menuItem.titleResId);

        titleView.setText(title);

        return v;
    }
}
