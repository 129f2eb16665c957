package com.dalratix.android.infosound.service.decode;

/**
 * Enumerates supported carrier types for recording.
 */
public enum RecordCarrierType
{
    /**
     * Mapped onto CarrierFrequency in RecordTask, for decoder type 0 only.
     */
    CARRIER_16000HZ,
    CARRIER_18667HZ,
    CARRIER_20000HZ;

    private RecordCarrierType()
    {
    }
}
