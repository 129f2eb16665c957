/*
 * Callbacks from RequestTask on the thread running it: busy state around the network call, then
 * one finish report per run.
 */
package com.dalratix.android.infosound.service.http;

import com.dalratix.android.infosound.service.content.request.RequestFlag;
import com.dalratix.android.infosound.service.model.ItemInfo;

import org.apache.http.HttpResponse;

public abstract interface RequestListener
{
  public abstract void onBusyChanged(boolean paramBoolean);
  
  public abstract void onRequestFinished(RequestErrorCode paramRequestErrorCode, int paramInt, HttpResponse paramHttpResponse, ItemInfo paramItemInfo, RequestFlag paramRequestFlag);
}
