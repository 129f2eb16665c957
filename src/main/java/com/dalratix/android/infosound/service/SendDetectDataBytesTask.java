/*
 * Passes a block of byte samples to the decoder worker's sample queue and returns whether it was
 * accepted. Under the manager's lock it accepts data only when the service state code is 3 and the
 * name in that state's info equals this request's command name; otherwise it returns false.
 * execute runs compute through executeSync and turns a null result into false.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.decode.DecodeSample;
import com.dalratix.android.infosound.service.decode.DecoderWorker;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class SendDetectDataBytesTask extends InfosoundServiceTask
{
    private final String logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    final ServiceTaskManager service;
    private byte[] data;

    public SendDetectDataBytesTask(ServiceTaskManager svc, Context context,
                                   CommandRequestInfo info, byte[] data)
    {
        super(svc, ServiceRequestType.TYPE_REQUEST_DETECTDATA_CHAR, context, info);

        this.service = svc;
        this.data = data;
    }

    private Boolean doOnCall()
    {
        ThreadLog.describeWithThread(this.logTag);
        boolean ret = false;

        // The state check and the enqueue both happen under service.lock, the lock that
        // StartDetectDataTask holds when it creates the queue and starts decoding.
        synchronized (this.service.lock)
        {
            ThreadLog.describeWithThread(this.logTag);
            final ServiceState statusCode = this.service.statusHolder.state;
            if (statusCode.getCode() != 3)
            {
                ret = false;
                ThreadLog.describeWithThread(this.logTag);
                ThreadLog.describeWithThread(this.logTag);
                return ret;
            }

            // The cast relies on a state with code 3 being a ServiceStateWithInfo; any other class
            // here would throw ClassCastException.
            final String commandName = ((ServiceStateWithInfo)statusCode).info.name;
            if (!this.requestInfo.commandName.equals(commandName))
            {
                ret = false;
                ThreadLog.describeWithThread(this.logTag);
                ThreadLog.describeWithThread(this.logTag);
                return ret;
            }

            if (this.data == null)
            {
                ret = false;
            }
            else
            {
                final DecoderWorker worker = this.service.requestQueue;
                final byte[] data = this.data;
                // sampleQueue is created by StartDetectDataTask. While it is null the bytes are
                // dropped, but ret is still set to true. A zero-length array is queued like any
                // other.
                if (worker.sampleQueue != null && data != null) {
                    worker.sampleQueue.add(new DecodeSample(worker, data));
                }
                ret = true;
            }
        }

        ThreadLog.describeWithThread(this.logTag);
        final String messageOnRet = new StringBuilder()
                .append("onCall ret : ").append(ret).toString();

        return ret;
    }

    @Override
    public final Object execute()
    {
        // executeSync can yield null, which is reported to the caller as false.
        Boolean res = (Boolean)this.executeSync();
        if (res == null) {
            return false;
        }
        return res;
    }

    @Override
    protected final Object compute()
    {
        return doOnCall();
    }
}
