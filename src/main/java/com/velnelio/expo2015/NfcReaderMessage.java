/*
 * Reader handler events; message.what carries the ordinal, so constant order matters.
 */
package com.velnelio.expo2015;

enum NfcReaderMessage {
    TAG_DETECT, TAG_LOST_WITH_TIMEOUT, TAG_LOST, TAG_LOST_SELECT_ITEM_FINISHED, SELECT_ITEM, NETWORK_ERROR;

    NfcReaderMessage() {
    }
}
