/*
 * Holds one menu entry for MenuAdapter: item type, title and icon resources, a layout state, and
 * enabled and arrow flags. The public constructors default enabled and showArrow to true and the
 * icon to 0. The exception is the two-argument constructor, which builds the type-5 Collection
 * entry with a given enabled flag.
 */
package jp.mivinia.common;

import jp.mivinia.R;

public final class MenuItem2
{
  public int iconResId;
  public int state;
  public int titleResId;
  public int type;
  public boolean enabled;
  public boolean showArrow;

  public MenuItem2(int type, int titleResId, int state)
  {
    this(type, titleResId, state, 0, true, true);
  }

  public MenuItem2(int type, int titleResId, int state, int iconResId)
  {
    this(type, titleResId, state, iconResId, true, true);
  }

  public MenuItem2(int type, int titleResId, int state, int iconResId,
                   boolean showArrow)
  {
    this(type, titleResId, state, iconResId, true, showArrow);
  }

  private MenuItem2(int type, int titleResId, int state, int iconResId, boolean enabled, boolean showArrow)
  {
    this.type= type;
    this.titleResId= titleResId;
    this.state= state;
    this.iconResId= iconResId;
    this.enabled = enabled;
    this.showArrow = showArrow;
  }

  public MenuItem2(int state, boolean enabled)
  {
    this(5, R.string.Collection, state, 0, enabled, true);
  }
}
