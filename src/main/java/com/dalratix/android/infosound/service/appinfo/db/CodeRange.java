/*
 * Holds one address subtype's expected frame length and its bundle value, built by FrameFilter's
 * code table.
 */
package com.dalratix.android.infosound.service.appinfo.db;

/**
 * アドレス種別ごとのフレーム長とバンドル値
 * 
 */
final class CodeRange {
    int length;
    int value;

    CodeRange(int length, int value) {
        this.length = length;
        this.value = value;
    }
}
