/*
 * Receives NFC tag events: a read that yielded the two fields, and the tag going away.
 */
package com.velnelio.expo2015.diversity;

public interface NfcEventListener {
    void onRequestConnection(String rfid, String itemId);

    void onTagRemoved();
}
