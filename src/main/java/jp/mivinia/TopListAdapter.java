/*
 * List adapter for the top menu. It builds each row from a MenuItem2, picking the layout and its
 * badge or icon parts from the item's state, then applies the title and the disabled styling that
 * every row shares. Badge, title and arrow views are registered with the MenuAdapter base class,
 * keyed by item type. setSlideEnabled changes the enabled flag that getView reads.
 */
package jp.mivinia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.mivinia.common.MenuAdapter;
import jp.mivinia.common.MenuItem2;

public final class TopListAdapter extends MenuAdapter {
  
  private Context context;

  public TopListAdapter(Context context, List<MenuItem2> list) {
    super(context, list);
    this.context = context;
  }

  /**
   * Sets the enabled flag of the type 5 (archive) item, so a row rendered later keeps the state
   * that TopFragment.setArchiveEnabled shows.
   */
  final void setSlideEnabled(boolean enabled) {
    // Every item is checked rather than stopping at the first match, so each type-5 item is
    // updated.
    for (int i = 0; i < getCount(); i++) {
      MenuItem2 item = (MenuItem2) getItem(i);
      if (item.type == 5) {
        item.enabled = enabled;
      }
    }
  }

  @Override
  public final View getView(int position, View v, ViewGroup parent) {
    
    MenuItem2 t = (MenuItem2) getItem(position);
    
    LayoutInflater mInflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View row = v;
    
    // 項目の状態に応じて行レイアウトを切り替える
    switch (t.state) {
    // State 1 is an image row. Its label is the exhibition string plus the type padded to two
    // digits; for example, type 3 gives the exhibition text followed by "03".
    case 1:
      row = mInflater.inflate(R.layout.top_image_row, null);
      
      ImageView image = (ImageView) row.findViewById(R.id.imageView);
      image.setImageResource(t.iconResId);
      
      TextView textExh = (TextView) row.findViewById(R.id.textExh);
      textExh.setText(context.getString(R.string.exhibition) + String.format("%1$02d", t.type));
      break;
    case 2:
      row = mInflater.inflate(R.layout.top_row, null);
      break;
    case 3:
      row = mInflater.inflate(R.layout.top_image_text_row, null);
      break;
    case 4:
    case 5:
      row = mInflater.inflate(R.layout.archive_top_row, null);
      
      ImageView imageBadge = (ImageView) row.findViewById(R.id.imageBadge);
      
      // States 4 and 5 use the same archive layout; only state 4 shows the badge.
      if (t.state == 4) {
          imageBadge.setVisibility(View.VISIBLE);
      } else {
          imageBadge.setVisibility(View.GONE);
      }
      badgeViews.put(t.type, imageBadge);
      
      ImageView imageExh = (ImageView) row.findViewById(R.id.imageView);
      imageExh.setImageResource(t.iconResId);
      
      TextView textArch = (TextView) row.findViewById(R.id.textExh);
      textArch.setText(context.getString(R.string.exhibition) + String.format("%1$02d", t.type));
      break;
    case 6:
    case 7:
      row = mInflater.inflate(R.layout.top_row, null);

      ImageView image2 = (ImageView) row.findViewById(R.id.imageBadge);
      // States 6 and 7 likewise differ only in whether the badge is visible.
      if (t.state == 6) {
          image2.setVisibility(View.VISIBLE);
      } else {
          image2.setVisibility(View.GONE);
      }
      badgeViews.put(t.type, image2);
      break;
    case 8:
      row = mInflater.inflate(R.layout.archive_top_row, null);
      
      ImageView imageView = (ImageView) row.findViewById(R.id.imageView);
      imageView.setImageResource(t.iconResId);
      break;
    // Any other state keeps the passed-in view v as the row, so v must already contain the title
    // view used below.
    default:
      break;
    }

    TextView textTitle = (TextView) row.findViewById(R.id.textTitle);
    textTitle.setText(getContext().getString(t.titleResId));
    
    ImageView imageArrow = (ImageView) row.findViewById(R.id.imageArrow);
    // Disabled items get the disabled text color and a hidden arrow. The arrow lookup returns null
    // for layouts without one, hence the check. Every state case inflates a fresh row, so enabled
    // rows keep the layout's default look.
    if (!t.enabled) {
      textTitle.setTextColor(getContext().getResources().getColor(
          R.color.menu_text_desabled));
      if (imageArrow != null) {
          imageArrow.setVisibility(View.INVISIBLE);
      }
    }
    
    putTitleView(t.type, textTitle);
    putArrowView(t.type, imageArrow);
    
    return row;
  }
}
