/*
 * The native setup uses each constant's ordinal, so the order of the constants matters.
 */
package com.dalratix.android.adss2decoder;

public enum CarrierFrequency {
    CARRIER_16000HZ,
    CARRIER_18667HZ,
    CARRIER_20000HZ
}
