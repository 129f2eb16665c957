/*
 * Holds integer ids of dimension resources; the error dialog fragments read the dialog width and
 * height ids with getDimensionPixelSize to size their windows.
 */
package com.velnelio.expo2015;

public final class DiversityDimenResources {
    public static final int activity_horizontal_margin = 2131034112;
    public static final int activity_vertical_margin = 2131034113;
    public static final int diversity_dialog_height = 2131034115;
    public static final int diversity_dialog_navi_info_height = 2131034116;
    public static final int diversity_dialog_width = 2131034114;
    public static final int diversity_finish_pic_animation = 2131034119;
    public static final int diversity_finish_pic_padding = 2131034118;
    public static final int diversity_finish_pic_size = 2131034117;
}
