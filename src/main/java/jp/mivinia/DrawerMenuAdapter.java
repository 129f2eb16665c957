/*
 * Binds MenuItem2 entries to drawer rows, showing each item's title string resource in the row's
 * textTitle view.
 */
package jp.mivinia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.fenrenix.library.network.LogUtil;
import jp.mivinia.common.MenuItem2;

public final class DrawerMenuAdapter extends ArrayAdapter<MenuItem2> {
	public DrawerMenuAdapter(Context context, List<MenuItem2> items) {
		// Passes 0 as the layout id because getView inflates its own row layout.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.logTrace();
		// Reuses a recycled row when one is given. Otherwise it inflates drawer_row with the
		// parent's layout params but does not attach it, which the list view handles itself.
		if (convertView == null)
			convertView = ((LayoutInflater)getContext().getSystemService("layout_inflater"))
					.inflate(R.layout.drawer_row, parent, false);
		MenuItem2 item = (MenuItem2)getItem(position);
		((TextView)convertView.findViewById(R.id.textTitle)).setText(getContext().getString(
				item.titleResId));
		return convertView;
	}
}
