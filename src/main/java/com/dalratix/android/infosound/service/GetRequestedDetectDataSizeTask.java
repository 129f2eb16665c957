/*
 * Counts the samples waiting in the decoder worker's sample queue, but only for the command whose
 * service is currently active. compute reads the manager's service state and answers 0 unless the
 * state code is 3 and the state's info names the requesting command. execute runs compute through
 * executeSync and turns a null result into 0, so callers always get an Integer.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.decode.DecoderWorker;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class GetRequestedDetectDataSizeTask extends InfosoundServiceTask {
    final ServiceTaskManager manager;

    public GetRequestedDetectDataSizeTask(ServiceTaskManager manager, Context context,
            CommandRequestInfo requestInfo) {
        super(manager, ServiceRequestType.TYPE_GET_REQUESTEDDETECTDATASIZE, context, requestInfo);

        this.manager = manager;
    }

    @Override
    protected final Object compute() {
        Integer retVal;

        ThreadLog.describeWithThread("InfosoundServiceTaskManager");

        final ServiceState wrapper = this.manager.statusHolder.state;

        // Only code 3 is treated as a ServiceStateWithInfo. Every other state answers 0 without
        // touching the queue.
        if (wrapper.getCode() != 3) {
            ThreadLog.describeWithThread("InfosoundServiceTaskManager");
            ThreadLog.describeWithThread("InfosoundServiceTaskManager");
            retVal = Integer.valueOf(0);
        } else {
            String serviceName = ((ServiceStateWithInfo) wrapper).info.name;
            // A different command's active service also counts as 0, so one client never sees
            // another's queue size.
            if (!this.requestInfo.commandName.equals(serviceName)) {
                ThreadLog.describeWithThread("InfosoundServiceTaskManager");
                ThreadLog.describeWithThread("InfosoundServiceTaskManager");
                retVal = Integer.valueOf(0);
            } else {
                DecoderWorker requestQueue = this.manager.requestQueue;
                int size;
                // A queue that has not been created yet counts as empty.
                if (requestQueue.sampleQueue != null) {
                    size = requestQueue.sampleQueue.size();
                } else {
                    size = 0;
                }
                ThreadLog.describeWithThread("InfosoundServiceTaskManager");
                String logMessage = "onCall result : " + size;
                retVal = Integer.valueOf(size);
            }
        }
        return retVal;
    }

    @Override
    public final Object execute() {
        // A null from executeSync is mapped to 0 below.
        Integer retVal = (Integer) executeSync();
        if (retVal == null)
            retVal = Integer.valueOf(0);
        return retVal;
    }
}
