/*
 * Holds integer ids of views in the inflated layouts, looked up with findViewById by the fragments
 * and dialogs of this package.
 */
package com.velnelio.expo2015;

public final class DiversityIdResources {
    public static final int background = 2131427409;
    public static final int diversity_btn_next = 2131427393;
    /**
     * Positive button shared by every error dialog layout; each dialog attaches its own click
     * listener to it.
     */
    public static final int diversity_btn_positive = 2131427391;
    /**
     * Container whose current fragment NetworkErrorClickListener looks up to call reconnect.
     */
    public static final int diversity_container = 2131427349;
    public static final int diversity_content_layout = 2131427401;
    public static final int diversity_content_layout2 = 2131427402;
    public static final int diversity_error = 2131427404;
    public static final int diversity_finish = 2131427403;
    public static final int diversity_images_layer = 2131427407;
    public static final int diversity_info_viewswitcher = 2131427392;
    public static final int diversity_mqtttest = 2131427405;
    public static final int diversity_nfc_container = 2131427408;
    public static final int diversity_tutorial_photo = 2131427418;
    public static final int diversity_tutorial_text_logo = 2131427412;
    /**
     * Next button in the tutorial layout, wired to TutorialNextClickListener.
     */
    public static final int diversity_tutorial_btn_next = 2131427413;
    public static final int diversity_wait_hole = 2131427415;
    public static final int diversity_wait_hole1 = 2131427416;
    public static final int diversity_wait_sp = 2131427417;
    public static final int diversity_wait_spinner = 2131427422;
    /**
     * View on which the NFC reader fragment starts the diversity_event_brink_on animation.
     */
    public static final int foreground = 2131427410;
    public static final int diversity_view_center = 2131427406;
    public static final int diversity_center = 2131427414;
    public static final int diversity_tutorial_how2play = 2131427419;
    public static final int message = 2131427411;
    public static final int diversity_wait_mask = 2131427420;
    public static final int diversity_wait_message_container = 2131427421;
}
