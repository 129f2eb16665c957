/*
 * Sets one decoder type on both the content data cache and the decoder worker. The work happens in
 * execute; compute returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class SetDecoderTypeTask extends InfosoundServiceTask
{
    private final String logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    final ServiceTaskManager service;
    private int decoderType;

    public SetDecoderTypeTask(ServiceTaskManager svc, Context context,
                              CommandRequestInfo info, int decoderType)
    {
        super(svc, ServiceRequestType.TYPE_SET_DECODER_TYPE, context, info);

        this.service = svc;
        this.decoderType = decoderType;
    }

    @Override
    public final Object execute()
    {
        ThreadLog.describeWithThread(this.logTag);
        final String messageOnCall = new StringBuilder()
                .append("execute : ").append(this.decoderType).toString();

        // The same int goes to both holders without validation. The two assignments are not made
        // under service.lock, so another thread can see one updated before the other.
        this.service.contentDataCache.decoderType = this.decoderType;
        this.service.requestQueue.decoderType = this.decoderType;

        ThreadLog.describeWithThread(this.logTag);
        return null;
    }

    @Override
    protected final Object compute()
    {
        return null;
    }
}
