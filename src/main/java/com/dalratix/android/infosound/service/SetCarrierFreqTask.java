/*
 * Sets the carrier frequency for both the content data cache and the decoder worker. The work
 * happens in execute itself; compute just returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.decode.CarrierType;
import com.dalratix.android.infosound.service.decode.RecordCarrierType;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class SetCarrierFreqTask extends InfosoundServiceTask
{
    private final String logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    final ServiceTaskManager service;
    private int carrierFreq;

    public SetCarrierFreqTask(ServiceTaskManager svc, Context context,
                              CommandRequestInfo info, int carrierFreq)
    {
        super(svc, ServiceRequestType.TYPE_SET_CARRIER_FREQ, context, info);

        this.service = svc;
        this.carrierFreq = carrierFreq;
    }

    @Override
    public final Object execute()
    {
        ThreadLog.describeWithThread(this.logTag);
        final String messageOnCall = new StringBuilder()
                .append("execute : ").append(this.carrierFreq).toString();

        RecordCarrierType recordCarrierType;
        // Only 16000, 18667 and 20000 map to a carrier constant. Any other value, for example
        // 17000, stores null.
        switch (this.carrierFreq)
        {
            case 16000:
                recordCarrierType = RecordCarrierType.CARRIER_16000HZ;
                break;
            case 18667:
                recordCarrierType = RecordCarrierType.CARRIER_18667HZ;
                break;
            case 20000:
                recordCarrierType = RecordCarrierType.CARRIER_20000HZ;
                break;
            default:
                recordCarrierType = null;
        }
        // The cache takes a RecordCarrierType and the worker a CarrierType, so the same frequency
        // is mapped twice. Both switches must keep the same three cases.
        this.service.contentDataCache.carrierType = recordCarrierType;

        CarrierType carrierType;
        switch (this.carrierFreq)
        {
            case 16000:
                carrierType = CarrierType.CARRIER_16000HZ;
                break;
            case 18667:
                carrierType = CarrierType.CARRIER_18667HZ;
                break;
            case 20000:
                carrierType = CarrierType.CARRIER_20000HZ;
                break;
            default:
                carrierType = null;
        }
        // With an unsupported frequency both fields end up null, and execute still returns null
        // with no error.
        this.service.requestQueue.carrierType = carrierType;

        ThreadLog.describeWithThread(this.logTag);
        return null;
    }

    @Override
    protected final Object compute()
    {
        return null;
    }
}
