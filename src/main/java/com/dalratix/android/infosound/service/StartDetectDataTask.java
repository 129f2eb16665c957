/*
 * Starts background decoding for a command and returns whether a decode thread was started. Under
 * the manager's lock it proceeds only when the state code is 1. It records a ServerInfo detector
 * on the request callback and loads decode inputs through getPfdc. Then, if the sample rate is
 * 48000 or 44100 and no decode thread is alive, it gives the worker a new sample queue and starts
 * decodeRunnable on a new thread. The SendDetectData tasks feed that queue afterwards.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.decode.DecoderWorker;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.ArrayList;

public final class StartDetectDataTask extends InfosoundServiceTask
{
    private final String logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    final ServiceTaskManager service;
    private int sampleRate;
    private int detectMode;

    public StartDetectDataTask(ServiceTaskManager svc, Context context,
                               CommandRequestInfo info, int sampleRate, int detectMode)
    {
        super(svc, ServiceRequestType.TYPE_START_DETECTDATA, context, info);

        this.service = svc;
        this.sampleRate = sampleRate;
        this.detectMode = detectMode;
    }

    private Boolean doOnCall()
    {
        ThreadLog.describeWithThread(this.logTag);
        final String messageOnCall = new StringBuilder()
                .append("onCall : ").append(this.sampleRate).append("/").append(this.detectMode).toString();
        boolean ret = false;

        synchronized (this.service.lock)
        {
            ThreadLog.describeWithThread(this.logTag);
            final ServiceState status = this.service.statusHolder.state;
            // Any other state code returns false and leaves the detector, the inputs and the
            // worker untouched.
            if (status.getCode() != 1)
            {
                ret = false;
                ThreadLog.describeWithThread(this.logTag);
                ThreadLog.describeWithThread(this.logTag);
                return ret;
            }

            final String commandName = this.requestInfo.commandName;
            final int detectMode = this.detectMode;
            ThreadLog.describeWithThread("InfosoundServiceTaskManager.DecodeStatusListener");
            final String messageSetting = new StringBuilder()
                    .append("setDetectSetting : ").append(commandName).append(" / ").append(detectMode).toString();
            // The detector and the decode inputs are set before the sample rate is checked, so
            // they stay in place even when the result is -2 or -3.
            this.service.requestCallback.detector = new ServerInfo(commandName, detectMode);

            this.service.requestQueue.decodeInputs = this.service.applicationManager
                    .getPfdc(this.requestInfo.commandName);

            final DecoderWorker worker = this.service.requestQueue;
            final int sampleRate = this.sampleRate;
            final String messageStart = new StringBuilder()
                    .append("startDecoding():rete=").append(sampleRate).toString();
            // Cleared before the checks below, so it is reset even when no thread is started.
            worker.stopRequested = false;
            // 1 = started, -2 = unsupported sample rate, -3 = decoding already running
            int res;
            // For example, 22050 gives -2, while 44100 goes on to the thread check.
            if (sampleRate != 48000 && sampleRate != 44100)
            {
                res = -2;
            }
            else if (worker.decodeThread != null && worker.decodeThread.isAlive())
            {
                // When a thread is still running, its queue and thread are left as they are.
                res = -3;
            }
            else
            {
                worker.sampleRate = sampleRate;
                // A fresh queue replaces any earlier one, so samples left from a previous run are
                // discarded. Synchronized: the senders add while the decoding thread removes.
                worker.sampleQueue = java.util.Collections.synchronizedList(new ArrayList<>());
                // A new Thread is created on every start, because a Java Thread object can be
                // started only once.
                worker.decodeThread = new Thread(worker.decodeRunnable);
                worker.decodeThread.start();
                res = 1;
            }
            // Only the result 1 maps to true; both -2 and -3 become false.
            ret = res == 1;
        }
        ThreadLog.describeWithThread(this.logTag);
        final String messageOnRet = new StringBuilder().append("onCall ret :").append(ret)
                .toString();
        return ret;
    }

    @Override
    public final Object execute()
    {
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
