/*
 * Publishes fixed integer layout resource ids for an activity, its dialogs and its fragments.
 * Three ids are set where they are declared and the rest in the static initializer.
 */
package com.velnelio.expo2015;

// Layout resource ids.
public final class LayoutIds {
    public static final int activity_diversity;
    public static final int dialog_diversity_connect_error;
    public static final int dialog_diversity_info;
    public static final int dialog_diversity_nfc_setting_error;
    public static final int dialog_diversity_nfc_support_error;
    public static final int dialog_diversity_nodatafound_error;
    public static final int fragment_diversity;
    public static final int fragment_diversity_finish;
    public static final int fragment_diversity_nfc_reader;
    public static final int fragment_diversity_playing = 2130903066;
    public static final int fragment_diversity_tutorial0;
    public static final int fragment_diversity_wait = 2130903068;
    public static final int fragment_diversity_wait_response = 2130903069;

    static {
        activity_diversity = 2130903041;
        dialog_diversity_connect_error = 2130903054;
        dialog_diversity_info = 2130903055;
        dialog_diversity_nfc_setting_error = 2130903056;
        dialog_diversity_nfc_support_error = 2130903057;
        dialog_diversity_nodatafound_error = 2130903058;
        fragment_diversity = 2130903063;
        fragment_diversity_finish = 2130903064;
        fragment_diversity_nfc_reader = 2130903065;
        fragment_diversity_tutorial0 = 2130903067;
    }
}
