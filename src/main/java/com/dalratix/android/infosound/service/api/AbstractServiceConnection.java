/*
 * Turns Android's bind callbacks into a ServiceClient lifecycle. On connect, the raw binder is
 * wrapped by IInfosoundServiceStub.asInterface and paired with the stored Context in a new
 * ServiceClient, which is handed to onConnected. On disconnect, subclasses are told before the
 * client reference is dropped.
 */
package com.dalratix.android.infosound.service.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class AbstractServiceConnection implements ServiceConnection {
  private final Context context;
  private ServiceClient client;

  public AbstractServiceConnection(final Context context) {
    this.context = context;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {
    IInfoSoundService infoSoundService = IInfosoundServiceStub.asInterface(service);
    client = new ServiceClient(context, infoSoundService);
    onConnected(client);
  }

  @Override
  public final void onServiceDisconnected(final ComponentName componentName) {
    // onDisconnected runs while the client field is still set; it is cleared only afterwards.
    onDisconnected();
    client = null;
  }

  protected abstract void onConnected(ServiceClient client);

  protected abstract void onDisconnected();
}
