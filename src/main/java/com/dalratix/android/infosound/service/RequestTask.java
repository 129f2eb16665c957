/*
 * Base for fetch tasks run on RequestExecutor's single-thread executor. awaitResult submits the
 * task and blocks on its future. Meanwhile the subclass's call spins on the volatile resolving
 * flag, which its RequestCallback clears after storing result. cancel only raises a flag that
 * subclasses poll.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.content.ResponseCache;
import com.dalratix.android.infosound.service.content.request.RequestFlag;
import com.dalratix.android.infosound.service.session.SessionBase;
import com.dalratix.android.infosound.service.util.ThreadLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

abstract class RequestTask implements Callable {
    protected volatile boolean cancelled;
    protected ResponseCache settings;
    protected RequestCallback callback;
    protected SessionBase result;
    protected final String key;
    protected final String value;
    final RequestExecutor manager;
    /**
     * Starts true; RequestCallback sets it false after writing result.
     */
    protected volatile Boolean resolving;
    protected Future future;
    final String tag;
    protected final RequestFlag requestFlag;

    protected RequestTask(RequestExecutor context, String key, String value, RequestFlag requestFlag, ResponseCache config)
    {
      this.manager = context;
      this.tag = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
      resolving = Boolean.valueOf(true);
      cancelled = false;
      callback = new RequestCallback(this);
      this.key = key;
      this.value = value;
      this.requestFlag = requestFlag;
      this.settings = config;
  	}

      public boolean cancel() {
	  	ThreadLog.describeWithThread(tag);
	  	cancelled = true;
	  	return true;
	}

      public final SessionBase awaitResult() {
  		// The caller's thread submits and waits; the task body runs on the executor's worker.
  		future = manager.executor.submit(this);

  		SessionBase result2 = null;
  		try {
  			result2 = (SessionBase)future.get();
  		} catch (InterruptedException e) {
  			ThreadLog.describeWithThread(tag);
  			e.printStackTrace();
  		} catch (ExecutionException e) {
  			e.printStackTrace();
  		} catch (Exception e) {
  			e.printStackTrace();
  			throw e;
  		}

  		future = null;
  	  	return result2;
  	}

  	protected final boolean isCancelRequested() {
	  	return cancelled;
	}
  }
