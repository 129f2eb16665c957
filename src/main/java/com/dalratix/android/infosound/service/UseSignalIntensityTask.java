/*
 * Passes a signal-intensity flag to the decoder that matches the current service state. The work
 * happens directly in execute, while compute returns null. State code 2 uses contentDataCache's
 * decoder and code 3 uses requestQueue's decoder. Other codes, a null state or a null decoder
 * change nothing, and execute always returns null.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

public final class UseSignalIntensityTask extends InfosoundServiceTask {
    private final String logTag = "InfosoundServiceTaskManager."
            + getClass().getSimpleName() + "@"
            + Integer.toHexString(hashCode());

    /**
     * Fixed at construction and forwarded unchanged to setUseSignalIntensity.
     */
    private boolean useSignalIntensity;

    final ServiceTaskManager taskManager;

    public UseSignalIntensityTask(ServiceTaskManager serviceTaskManager, Context context,
            CommandRequestInfo requestInfo, boolean useSignal) {
        super(serviceTaskManager, ServiceRequestType.TYPE_USE_SIGNAL_INTENSITY, context,
                requestInfo);
        this.taskManager = serviceTaskManager;
        this.useSignalIntensity = useSignal;
    }

    @Override
    public final Object execute() {
        ThreadLog.describeWithThread(this.logTag);
        StringBuilder log = new StringBuilder("execute : ")
                .append(this.useSignalIntensity);
        // The state is read without taking taskManager.lock, unlike the recording tasks.
        ServiceState currentState = this.taskManager.statusHolder.state;
        ThreadLog.describeWithThread(this.logTag);
        StringBuilder log1 = new StringBuilder("execute : state : ")
                .append(currentState);

        if (currentState == null) {
            // nothing
        } else {
            switch (currentState.getCode()) {
                case 2:
                    // The decoder may be null, and the setting is then dropped rather than stored
                    // for later.
                    if (this.taskManager.contentDataCache.decoder != null) {
                        this.taskManager.contentDataCache.decoder.setUseSignalIntensity(
                                this.useSignalIntensity);
                    }
                    break;

                case 3:
                    if (this.taskManager.requestQueue.decoder != null) {
                        this.taskManager.requestQueue.decoder.setUseSignalIntensity(
                                this.useSignalIntensity);
                    }
                    break;

                default:
                    break;
            }
        }
        ThreadLog.describeWithThread(this.logTag);
        return null;
    }

    @Override
    protected final Object compute() {
        return null;
    }

}
