/*
 * The base of service commands that run on the ServiceTaskManager's executor. executeAsync and
 * executeSync register the task with the manager and then submit it; the future field makes sure
 * it is submitted at most once. call() runs the subclass's compute(). The task is removed from the
 * manager when compute throws, after executeSync finishes waiting, or on cancel().
 */
package com.dalratix.android.infosound.service;

import android.content.Context;

import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The Class InfosoundServiceTask.
 */
public abstract class InfosoundServiceTask<T> implements Callable<T> {

    private final String tag;

    /**
     * Null until submitted; a non-null value means the task is already on the executor.
     */
    private Future<T> future;

    private final ServiceRequestType type;

    final Context context;

    final CommandRequestInfo requestInfo;

    final ServiceTaskManager manager;

    /**
     * Instantiates a new infosound service task.
     * 
     * @param manager
     *            the manager
     * @param type
     *            the type
     * @param context
     *            the context
     * @param requestInfo
     *            the request info
     */
    public InfosoundServiceTask(
            ServiceTaskManager manager, ServiceRequestType type,
            Context context, CommandRequestInfo requestInfo) {
        this.manager = manager;
        // Includes the identity hash, so two tasks of the same class log under different tags.
        tag = "InfosoundServiceTaskManager." + getClass().getSimpleName() + "@"
                + Integer.toHexString(hashCode());
        future = null;

        this.type = type;
        this.context = context;
        this.requestInfo = requestInfo;
    }

    /**
     * Execute.
     * 
     * @return the object
     */
    public abstract T execute();

    /**
     * Matches.
     * 
     * @param args
     *            the args
     * @return true, if successful
     */
    public boolean matches(Object... args) {
        // Compares only the first argument with this task. An empty args array throws
        // ArrayIndexOutOfBoundsException.
        return this.equals(args[0]);
    }

    @Override
    public T call() {
        T ret;
        ThreadLog.describeWithThread(tag);
        try {
            // Runs on an executor thread when the task was submitted by executeAsync or
            // executeSync.
            ret = compute();
        } catch (Exception e) {
            e.printStackTrace();
            // ここで削除しちゃう。
            removeFromManager();
            // compute() declares no checked exceptions, so only unchecked ones are rethrown here.
            // Future.get() reports them as ExecutionException.
            throw e;
        }
        ThreadLog.describeWithThread(tag);
        String message = "call ret : " + ret;
        return ret;
    }

    protected abstract T compute();

    /**
     * Gets the type.
     * 
     * @return the type
     */
    public final ServiceRequestType getType() {

        return type;
    }

    /**
     * Gets the command name.
     * 
     * @return the command name
     */
    public final String getCommandName() {
        return requestInfo.commandName;
    }

    /**
     * Gets the request time.
     * 
     * @return the request time
     */
    public final long getRequestTime() {

        return requestInfo.requestTime;
    }

    /**
     * Removes the from manager.
     */
    protected final void removeFromManager() {
        this.manager.unRegisterCommand(this);
    }

    /**
     * Execute async.
     * 
     * @return true, if successful
     */
    protected final boolean executeAsync() {
        boolean ret = false;

        ThreadLog.describeWithThread(tag);
        // A second call does not submit again and returns false.
        if (future != null) {
            // すでに実行されている。
            ThreadLog.describeWithThread(tag);
        } else {
            // まだ実行されていない。
            if (false == manager.executor.isShutdown()) {
                // Registering before submit means the entry already exists by the time call() can
                // fail and unregister it.
                manager.registerCommand(this);
                future = manager.executor.submit(this);
            }

            if (future != null) {
                ret = true;
            }

            ThreadLog.describeWithThread(tag);
            String message = "executeAsync end : " + ret;

        }

        return ret;
    }

    /**
     * Execute sync.
     * 
     * @return the object
     */
    protected final T executeSync() {
        T ret = null;

        ThreadLog.describeWithThread(tag);

        // A future left by an earlier executeAsync is reused, so this call just waits for that
        // run.
        if (future == null && false == manager.executor.isShutdown()) {

            manager.registerCommand(this);
            future = manager.executor.submit(this);

        }
        try {
            // 実行を待つ。

            if (future != null) {
                // Blocks until call() finishes. The result stays null if the executor was shut
                // down before submission.
                ret = future.get();
            }

        } catch (InterruptedException e) {
            ThreadLog.describeWithThread(tag);
            e.printStackTrace();
        } catch (ExecutionException e) {
            ThreadLog.describeWithThread(tag);
            e.printStackTrace();
        } finally {
            // The task is unregistered on every path, including when nothing was submitted.
            removeFromManager();
        }

        ThreadLog.describeWithThread(tag);
        String message = "executeSync end : " + ret;

        return ret;
    }

    /**
     * Cancel.
     * 
     * @return true, if successful
     */
    public boolean cancel() {
        boolean ret = false;
        ThreadLog.describeWithThread(tag);
        if (future != null) {
            ThreadLog.describeWithThread(tag);
            // true allows the running thread to be interrupted. cancel returns false if the task
            // has already finished.
            ret = future.cancel(true);
        }
        // The task is unregistered even when it was never submitted.
        manager.unRegisterCommand(this);
        ThreadLog.describeWithThread(tag);
        String message = "cancel ret : " + ret;
        return ret;
    }

    /**
     * Checks if is cancelled.
     * 
     * @return true, if is cancelled
     */
    protected boolean isCancelled() {
        boolean ret = false;
        ThreadLog.describeWithThread(tag);
        if (future != null) {
            // A task that was never submitted reports false.
            ret = future.isCancelled();
        }

        ThreadLog.describeWithThread(tag);
        String message = "isCancelled ret : " + ret;

        return ret;
    }

}
