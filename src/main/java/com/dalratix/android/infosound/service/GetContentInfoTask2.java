/*
 * Runs one content-info request in the background for the task manager. A task is keyed either by
 * request code or by a unique id and name. execute hands off to executeAsync. compute then builds
 * a ServiceTask, runs it, reports the ApiResult to the manager and to its status holder, and
 * removes this task from the manager. matches lets the manager find a pending task by the same
 * key. cancel forwards to a ServiceTask that is still running and also removes the task.
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.util.ThreadLog;

public final class GetContentInfoTask2 extends InfosoundServiceTask
{
    /**
     * Adding the identity hash in hex to the class name gives each instance its own log tag, so
     * concurrent tasks of this class can be told apart in logs.
     */
    private final String logTag = "InfosoundServiceTaskManager." + this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    final ServiceTaskManager service;
    private final int requestCode;
    private final int index;
    private final boolean hasUniqueId;
    private final String uniqueId;
    private final String uniqueName;

    /**
     * Holds a ServiceTask only while sendRequest is waiting on its execute call; cancel reads it
     * to stop that inner request.
     */
    private ServiceTask currentTask = null;

    private boolean cancelled = false;

    GetContentInfoTask2(ServiceTaskManager svc, Context context,
                        CommandRequestInfo info, int requestCode, int index)
    {
        super(svc, ServiceRequestType.TYPE_REQUEST_GET_CONTENTINFO, context, info);

        this.service = svc;
        this.requestCode = requestCode;
        this.index = index;

        // In request-code form there is no unique id or name, and matches compares only
        // command name and request code.
        this.hasUniqueId = false;
        this.uniqueId = null;
        this.uniqueName = null;
    }

    /**
     * Unique-id form: requestCode is fixed at -1 and is not used by matches here, which compares
     * command name, unique id and unique name instead.
     */
    GetContentInfoTask2(ServiceTaskManager svc, Context context,
                        CommandRequestInfo info, String uniqueId, String uniqueName, int index)
    {
        super(svc, ServiceRequestType.TYPE_REQUEST_GET_CONTENTINFO_WITH_UNIQUE_ID, context, info);

        this.service = svc;
        this.uniqueId = uniqueId;
        this.uniqueName = uniqueName;
        this.index = index;
        this.hasUniqueId = true;
        this.requestCode = -1;
    }

    @Override
    public final Object execute()
    {
        // The return value is always null; the outcome reaches callers through the notifications
        // in sendRequest, not through this method.
        this.executeAsync();
        return null;
    }

    @Override
    public final boolean matches(Object... args)
    {
        // The two forms expect different argument layouts: (commandName, uniqueId, uniqueName) for
        // the unique-id form and (commandName, Integer requestCode) for the other. Too few
        // arguments gives false, and a wrong type is rethrown as IllegalArgumentException.
        if (hasUniqueId) {

            if (args == null || args.length < 3) {
                return false;
            }
            final String commandName;
            final String uniqueId;
            final String uniqueName;
            try {
                commandName = (String)args[0];
                uniqueId = (String)args[1];
                uniqueName = (String)args[2];
            }
            catch (ClassCastException ex) {
                throw new IllegalArgumentException(ex);
            }
            if (uniqueId == null || !uniqueId.equals(this.uniqueId)) {
                return false;
            }
            if (uniqueName == null || !uniqueName.equals(this.uniqueName)) {
                return false;
            }
            // For example, ("cmd", "id1", "n1") matches only when all three equal the stored
            // values; a null commandName never matches.
            if (commandName != null && commandName.equals(this.requestInfo.commandName)) {
                return true;
            }
            return false;

        } else {

            if (args == null || args.length < 2) {
                return false;
            }
            final String commandName;
            final int requestCode;
            try {
                commandName = (String)args[0];
                // Unboxing a null second argument throws NullPointerException, which this catch
                // does not handle.
                requestCode = (Integer)args[1];
            }
            catch (ClassCastException ex) {
                throw new IllegalArgumentException(ex);
            }
            if (this.requestCode != requestCode) {
                return false;
            }
            if (commandName != null && commandName.equals(this.requestInfo.commandName)) {
                return true;
            }
            return false;
        }
    }

    private ApiResult sendRequest()
    {
        ThreadLog.describeWithThread(this.logTag);
        final String messageOnCall = new StringBuilder().append("onCall : ")
            .append(this.requestCode).append(" / ").append(this.index).toString();
        ThreadLog.describeWithThread(this.logTag);

        // Chooses the ServiceTask constructor that matches how this task was keyed.
        if (hasUniqueId) {
            this.currentTask = new ServiceTask(
                    this.service, uniqueId, uniqueName, index, this.requestInfo.commandName);
        } else {
            this.currentTask = new ServiceTask(
                    this.service, this.requestCode, this.index, this.requestInfo.commandName);
        }

        ApiResult ret = this.currentTask.execute();
        // Cleared as soon as execute returns, so a later cancel does not reach a ServiceTask that
        // has already finished.
        this.currentTask = null;
        // First the manager is notified, with the form flag so it can tell which key applies. Then
        // the status holder is notified, stamped with the original request time. Removal comes
        // last.
        this.service.notifyContentInfoResult(ret, hasUniqueId);
        this.service.statusHolder.notifyContentInfo(ret, this.requestInfo.requestTime);
        removeFromManager();
        ThreadLog.describeWithThread(this.logTag);
        final String messageOnRet = new StringBuilder().
                append("onCall ret : ").append(ret).toString();
        return ret;
    }

    @Override
    protected final Object compute()
    {
        return sendRequest();
    }

    @Override
    public final boolean cancel()
    {
        ThreadLog.describeWithThread(this.logTag);
        // The flag is set before anything is forwarded, so isCancelled reports true even when no
        // inner ServiceTask is running. This method returns true in every case.
        this.cancelled = true;
        if (this.currentTask != null)
        {
            ThreadLog.describeWithThread(this.logTag);
            this.currentTask.cancel();
        }
        else {
            ThreadLog.describeWithThread(this.logTag);
        }
        removeFromManager();
        ThreadLog.describeWithThread(this.logTag);
        return true;
    }

    @Override
    public final boolean isCancelled()
    {
        return this.cancelled;
    }
}
