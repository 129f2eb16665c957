/*
 * Declares the callbacks a host activity must implement so the diversity fragments and dialogs can
 * report NFC readiness, retries and the finished result.
 */
package com.velnelio.expo2015;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface DiversityListener {

    public Bitmap loadBitmap(String id);

    public void onContentSelected(String contentId);

    void onTagLost();

    void onNfcReady();

    void onRetry();

    void onDiversityFinished(ArrayList diversityPersonaId);

    void onInfoNavigationDismissed();

    void onActionButtonClicked();
}
