/*
 * Carries ContentRequestManager results back to a waiting RequestTask. Each result method stores
 * its argument in the task's result and then clears the task's volatile resolving flag, which ends
 * the task's spin loop. Connection changes are passed on to the executor's resolve listeners.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.content.JsonResponseParser;
import com.dalratix.android.infosound.service.content.request.ContentRequestListener;
import com.dalratix.android.infosound.service.session.Session;
import com.dalratix.android.infosound.service.util.ThreadLog;

final class RequestCallback implements ContentRequestListener {
    final RequestTask task;

    RequestCallback(RequestTask task) {
      this.task = task;
  	}

    @Override
    public final void onSession(Session error) {
  	  ThreadLog.describeWithThread(task.tag);
  	  String message = "resultResponseNg : " + error;
    	  synchronized (task.resolving) {
            // result is written before the volatile resolving write, so the spinning task thread
            // that reads false also sees this result.
            task.result = error;
            task.resolving = Boolean.valueOf(false);
      		ThreadLog.describeWithThread(task.tag);
      		String message2 = "resultResponseNg : mResolving : " + task.resolving;
        }
  	  ThreadLog.describeWithThread(task.tag);
    }

    @Override
    public final void onResponse(JsonResponseParser content) {
  	  ThreadLog.describeWithThread(task.tag);
  	  String message = "resultResponseOk : " + content;
    	  synchronized (task.resolving) {
            // Same order as the error path: store the parser first, then release the waiting task.
            task.result = content;
            task.resolving = Boolean.valueOf(false);
      		ThreadLog.describeWithThread(task.tag);
      		String message2 = "resultResponseOk : mResolving : " + task.resolving;
        }
  	  ThreadLog.describeWithThread(task.tag);
    }

    @Override
    public final void onConnectionChanged(boolean connected)
    {
      // Null entries in the list are skipped; each other listener gets the new connection flag.
      for (int i = 0; i < task.manager.listeners.size(); i++) {
  		ResolveListener listener = (ResolveListener)task.manager.listeners.get(i);
  		if (listener != null) {
  			listener.onResolveChanged(connected);
  		}
  	}
    }
  }
