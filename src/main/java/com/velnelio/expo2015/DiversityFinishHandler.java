/*
 * Handles finish-screen messages for a DiversityFinishFragment and reads message.what as a
 * DiversityFinishMessage ordinal. DIALOG_SHOW sends the fragment's selected content ids to a
 * service, then shows an info-navigation dialog built from the same ids. ERROR_DIALOG_SHOW starts
 * an error service and shows a no-data dialog.
 */
package com.velnelio.expo2015;

import android.content.Intent;
import android.os.Message;

import com.velnelio.expo2015.diversity.ErrorIntents;
import com.velnelio.expo2015.diversity.PausableHandler;

import java.util.ArrayList;

final class DiversityFinishHandler extends PausableHandler {
    final DiversityFinishFragment fragment;
    private static int[] ordinalMap;

    DiversityFinishHandler(DiversityFinishFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // Maps message ordinals to the switch cases below.
    private static int[] getOrdinalMap() {
        // Built on first use and cached in the static field; an ordinal with no entry stays 0 and
        // reaches the default case.
        int[] map = ordinalMap;
        if (map == null) {
            map = new int[DiversityFinishMessage.values().length];

            try {
                map[DiversityFinishMessage.DIALOG_SHOW.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[DiversityFinishMessage.ERROR_DIALOG_SHOW.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }

            ordinalMap = map;
        }

        return map;
    }

    @Override
    protected final void processMessage(Message message) {
        // message.what must be a valid ordinal. 0 (DIALOG_SHOW) maps to case 1 and 1 maps to case
        // 2; a larger value throws ArrayIndexOutOfBoundsException.
        switch (getOrdinalMap()[DiversityFinishMessage.values()[message.what].ordinal()]) {
            case 1:
                ArrayList contentIds = this.fragment.mContentIds;
                // setPackage limits the intent to a service in that one package.
                Intent intent = new Intent("jp.mivinia.ACTION_DID_FINISH_DIVERSITY").setPackage("jp.mivinia");
                intent.putStringArrayListExtra("diversityContents", contentIds);
                this.fragment.getActivity().startService(intent);
                DiversityInfoNavigationDialogFragment dialog = DiversityInfoNavigationDialogFragment.newInstance(this.fragment.mContentIds);
                dialog.show(this.fragment.getFragmentManager(), "InfoNavigationFragment");
                return;
            case 2:
                Intent errorIntent = ErrorIntents.createErrorIntent(0x64);
                this.fragment.getActivity().startService(errorIntent);
                NoDataFoundErrorDialogFragment errorDialog = new NoDataFoundErrorDialogFragment();
                errorDialog.show(this.fragment.getFragmentManager(), "NoDataFoundErrorDialogFragment");
            default:
                return;
        }
    }
}
