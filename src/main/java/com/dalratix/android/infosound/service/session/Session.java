/*
 * Holds one SessionData, created with the session and publicly replaceable.
 */
package com.dalratix.android.infosound.service.session;

public final class Session
  extends SessionBase
{
  public SessionData data = new SessionData();
}
