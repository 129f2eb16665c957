/*
 * A Runnable that OnCallTask posts to the task manager's handler; it forwards one ApiResult to
 * notifyContentInfoResult with false.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.api.message.ApiResult;

final class ResultNotifier
    implements Runnable
{

    final OnCallTask task;
    private final ApiResult result;

    ResultNotifier(OnCallTask onCallTask, ApiResult apiResult)
    {
        task = onCallTask;
        result = apiResult;
    }

    @Override
    public final void run()
    {
        task.taskManager.notifyContentInfoResult(result, false);
    }
}
