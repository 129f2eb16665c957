/*
 * Opens the NFC settings screen on API 16 and above, or the wireless settings screen below that,
 * then dismisses the dialog that owns the button.
 */
package com.velnelio.expo2015;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

final class NfcSettingClickListener implements View.OnClickListener {

    final NfcSettingErrorDialogFragment fragment;

    NfcSettingClickListener(NfcSettingErrorDialogFragment parent) {
        this.fragment = parent;
    }

    @Override
    public final void onClick(View arg0) {
        Intent intent = null;
        // Jelly Bean
        if (Build.VERSION.SDK_INT >= 16) {
            intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        // The settings activity is started before dismiss, while the fragment is still attached.
        fragment.startActivity(intent);
        fragment.dismiss();
    }
}
