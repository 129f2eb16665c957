/*
 * Results passed to statusListener.onResult: list replaced, or server returned 304.
 */
package com.dalratix.android.infosound.service.serverlist;

public enum UpdateState {
    REPONSE_STATE_CODE_UPDATE_SUCCESS, REPONSE_STATE_CODE_NO_NEED_UPDATE
}
