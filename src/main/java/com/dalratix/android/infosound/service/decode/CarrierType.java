package com.dalratix.android.infosound.service.decode;

/**
 * Enumerates supported carrier types
 */
public enum CarrierType
{
    /** 16kHz carrier */
    CARRIER_16000HZ,
    /** 18.667kHz carrier */
    CARRIER_18667HZ,
    /** 20kHz carrier */
    CARRIER_20000HZ;

    /**
     * Mapped one-to-one onto CarrierFrequency in DecodeTask, for decoder type 0 only.
     */
    private CarrierType()
    {
    }
}
