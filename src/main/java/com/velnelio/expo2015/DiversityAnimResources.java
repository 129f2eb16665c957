/*
 * Holds integer ids of animation resources that the fragments in this package pass to
 * AnimationUtils.loadAnimation and FragmentTransaction.setCustomAnimations.
 */
package com.velnelio.expo2015;

public final class DiversityAnimResources {
    public static final int diversity_event_brink_off = 2130968576;
    public static final int diversity_event_brink_on = 2130968577;
    public static final int diversity_images_fadein = 2130968578;
    public static final int diversity_info_slidein = 2130968579;
    public static final int diversity_info_slideout = 2130968580;
    public static final int diversity_layout_images_fadein = 2130968581;
    /**
     * TutorialFragment passes the four tutorial ids to setCustomAnimations as enter from right,
     * exit to left, then enter from left, exit to right.
     */
    public static final int diversity_tutorial_enter_from_left = 2130968582;
    public static final int diversity_tutorial_enter_from_right = 2130968583;
    public static final int diversity_tutorial_exit_to_left = 2130968584;
    public static final int diversity_tutorial_exit_to_right = 2130968585;
    public static final int diversity_wait_sp = 2130968586;
    public static final int diversity_wait_spinner = 2130968587;
    public static final int diversity_water_bg = 2130968588;
    public static final int diversity_water_big = 2130968589;
    public static final int diversity_water_mini = 2130968590;
}
