/*
 * Collects the outcome of a request in public mutable fields: error type, content response code,
 * request error code, server list update error, integer status and a free detail slot; all start
 * null or 0.
 */
package com.dalratix.android.infosound.service.session;

import com.dalratix.android.infosound.service.content.request.ResponseCode;
import com.dalratix.android.infosound.service.http.RequestErrorCode;
import com.dalratix.android.infosound.service.serverlist.UpdateError;
import com.dalratix.android.infosound.service.util.ErrorType;

public final class SessionData
{
  public ErrorType errorType;
  public ResponseCode contentCode = null;
  
  public RequestErrorCode errorCode;
  
  public UpdateError serverErrorCode = null;
  public int status = 0;
  /**
   * Room for details of the failure; every caller leaves it null.
   */
  public Object detail = null;
  
  public SessionData()
  {
    this.errorCode = null;
  }
}
