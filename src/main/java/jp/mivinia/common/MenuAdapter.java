/*
 * Builds the rows of a menu list from MenuItem2 entries, choosing a layout by each item's state
 * and recording each row's title, badge and arrow views by item type. Type 5 is the one the
 * getters and setBadgeState look up, so those views can be reached only after getView has built a
 * type-5 row. setBadgeState switches the stored states of type-5 items between badge-shown and
 * badge-hidden values, which take effect when their rows are built again.
 */
package jp.mivinia.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.mivinia.R;

public class MenuAdapter extends ArrayAdapter<MenuItem2>
{
  /**
   * Keyed by item type; a later row with the same type replaces the earlier entry.
   */
  protected Map<Integer, TextView> titleViews= new HashMap();
  protected Map<Integer, ImageView> badgeViews= new HashMap();
  protected Map<Integer, ImageView> arrowViews= new HashMap();

  public MenuAdapter(Context context, List<MenuItem2> items)
  {
    super(context, 0, items);
  }

  /**
   * Returns the title of the last row built for type 5, or null before any such row exists.
   */
  public final TextView getTitleView() {
    return titleViews == null ? null : (TextView)this.titleViews.get(5);
  }

  protected final void putArrowView(int type, ImageView arrowView)
  {
    this.arrowViews.put(type, arrowView);
  }
  protected final void putTitleView(int type, TextView titleView) {
    this.titleViews.put(type, titleView);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
     MenuItem2 item = (MenuItem2)getItem(position);

     // Each known state inflates a new row, so a recycled convertView is not reused.
     LayoutInflater inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");

     // State 1 is an archive row with an icon, 2 a plain top row and 3 an image-and-text row.
     // States 4 and 5 are an archive row with the badge shown or hidden. States 6 and 7 are a top
     // row with the badge shown or hidden. Any other state keeps the passed convertView, which
     // must then be non-null.
     switch (item.state)
     {
      case 1:
        convertView= inflater.inflate(R.layout.archive_top_row, null);
        ((ImageView)convertView.findViewById(R.id.imageView)).setImageResource(item.iconResId);
         break;
       case 2:
        convertView= inflater.inflate(R.layout.top_row, null);
         break;
       case 3:
        convertView= inflater.inflate(R.layout.top_image_text_row, null);
         break;
       case 4:
       case 5:
       {
         convertView= inflater.inflate(R.layout.archive_top_row, null);
        ImageView badgeView = (ImageView)convertView.findViewById(R.id.imageBadge);
         if (item.state == 4)
           badgeView.setVisibility(View.VISIBLE);
         else
           badgeView.setVisibility(View.GONE);
         this.badgeViews.put(item.type, badgeView);
         ((ImageView)convertView.findViewById(R.id.imageView)).setImageResource(item.iconResId);
         break;
       }
       case 6:
       case 7:
       {
        convertView= inflater.inflate(R.layout.top_row, null);
         ImageView badgeView = (ImageView)convertView.findViewById(R.id.imageBadge);
         if (item.state == 6)
           badgeView.setVisibility(View.VISIBLE);
         else
           badgeView.setVisibility(View.GONE);
         this.badgeViews.put(item.type, badgeView);
         break;
       }
      default:
        break;
    }

    TextView textView = (TextView)convertView.findViewById(R.id.textTitle);
    textView.setText(getContext().getString(item.titleResId));
     ImageView imageArrow = (ImageView)convertView.findViewById(R.id.imageArrow);
     // A disabled item gets the disabled text colour, and its arrow is made invisible below;
     // INVISIBLE still keeps the arrow's space in the layout.
     if (!item.enabled){
      textView.setTextColor(getContext().getResources().getColor(R.color.menu_text_desabled));
     }
    // imageArrow is null when the inflated layout has no view with that id.
    if (((!item.showArrow) || (!item.enabled)) && (imageArrow != null)) {
      imageArrow.setVisibility(View.INVISIBLE);
    }
    putTitleView(item.type, textView);
     putArrowView(item.type, imageArrow);

    return convertView;
  }

  /**
   * Does nothing until getView has recorded a type-5 badge view. Only item states change here: 4
   * and 5 become 4 when showBadge is true and 5 otherwise, and 6 and 7 become 6 or 7 the same way.
   * A badge already on screen keeps its visibility until its row is built again.
   */
  public final void setBadgeState(boolean showBadge)
  {
    if ((this.badgeViews == null) || (!this.badgeViews.containsKey(5)))
    {
      return;
    }

    for (int i = 0; i < getCount(); ++i)
    {
      MenuItem2 menuItem = (MenuItem2)getItem(i);

      if (menuItem.type == 5)
      {
        switch (menuItem.state)
        {
        case 4:
        case 5:
          if (showBadge)
            menuItem.state= 4;
          else
            menuItem.state= 5;
          break;
        case 6:
        case 7:
          if (showBadge)
            menuItem.state= 6;
          else {
            menuItem.state= 7;
          }
        default:
          break;
        }
      }
    }
  }

  public final ImageView getArrowView() {
    return this.arrowViews == null ? null : arrowViews.get(5);
  }

  public final ImageView getBadgeView() {
    return this.badgeViews == null ? null : badgeViews.get(5);
  }
}
