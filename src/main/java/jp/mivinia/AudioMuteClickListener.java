/*
 * Toggles the audio fragment's mute state when the mute icon is tapped. It swaps the icon image,
 * flips the fragment's isMuteOn flag and passes the new value to GuideController. The fragment's
 * shared isExecute flag guards the handler, so a tap that arrives while another is in progress is
 * ignored.
 */
package jp.mivinia;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import jp.mivinia.guide.GuideController;

/**
 * ミュートアイコンクリックのリスナー
 */
final class AudioMuteClickListener implements View.OnClickListener {
    /**
     * ミュートアイコンクリックのオーディオフラグメント
     */
    final AudioFragment fragment;

    /**
     * ミュートアイコン
     */
    private final ImageView muteIcon;

    /*
     * ミュートアイコンクリックのリスナーを実行
     *
     * @param f ミュートアイコンクリックのオーディオフラグメント
     * @param mute ミュートアイコン
     */
    AudioMuteClickListener(final AudioFragment f, final ImageView mute) {
        fragment = f;
        muteIcon = mute;
    }

    @Override
    public final void onClick(final View v) {
        // isExecute is cleared before every exit, including the null-activity return, so the guard
        // never stays set.
        if (!fragment.isExecute) {
            fragment.isExecute = true;
            Activity activity = fragment.getActivity();

            if (activity == null) {
                fragment.isExecute = false;
                return;
            }

            // The image is picked from the state before the flip: a12_1_01 goes with the unmuted
            // state that results, and a12_2_01 goes with muted.
            if (fragment.isMuteOn) {
                muteIcon.setImageResource(R.drawable.a12_1_01);
            } else {
                muteIcon.setImageResource(R.drawable.a12_2_01);
            }
            fragment.isMuteOn = !fragment.isMuteOn;
            GuideController.setGuideMuted(activity.getApplicationContext(), fragment.isMuteOn);
            fragment.isExecute = false;
        }
    }
}
