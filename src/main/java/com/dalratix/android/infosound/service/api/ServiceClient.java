/*
 * Wraps the service's Binder interface for one application, always passing the package name as its
 * id. Activation sends the licence data and stores the returned key. Registration wraps a
 * ClientListener in a callback stub and keeps it so that the same object can later be
 * unregistered. Recording is started and stopped through fixed arguments, and the started state is
 * cached here. Content requests return nothing directly; their answer arrives through the
 * registered callback.
 */
package com.dalratix.android.infosound.service.api;

import android.content.Context;
import android.os.RemoteException;

import com.dalratix.android.infosound.service.util.Serializer;

import java.security.Key;

/**
 * Client-side face of the bound service. Every call names this application by its package name,
 * which is also the name the registered callback reports, so the service routes its events here.
 * The key issued at activation is kept in KeyStorage to decrypt content results.
 */
public final class ServiceClient {
  /**
   * Passed as the activation timeout; zero or less makes the service use its default of 20 seconds.
   */
  private static final int DEFAULT_TIMEOUT = -1;

  /**
   * The first recording argument becomes the recorder timeout; 0 records until stopped.
   */
  private static final int RECORDING_TIMEOUT = 0;

  /**
   * The second recording argument is the notify mode the service applies to each detection; 3
   * reports every detection, including the raw payload of codes with no history.
   */
  private static final int NOTIFY_MODE = 3;

  /**
   * Fetch mode for content info: from the server, answering from the response cache when allowed.
   */
  private static final int FETCH_MODE = 2;

  private final Context context;
  private final IInfoSoundService service;
  private final String appId;
  /**
   * Null until registerCallback runs and again after unregister; it holds the exact object the
   * service was given.
   */
  private IInfosoundServiceCallback callback = null;
  /**
   * Written only by start and stop; never read back from the service.
   */
  private boolean enabled = false;

  public ServiceClient(final Context context, final IInfoSoundService service) {
    this.context = context;
    this.service = service;
    this.appId = context.getPackageName();
  }

  /**
   * Activates this application with the licence and the client list, and stores the key the
   * service returns. False when the service refused the licence.
   */
  public boolean updateKey(final byte[] activationData, final String clientList) throws RemoteException {
    // The service answers with a serialized object; a null answer means refusal, and an answer
    // that deserializes to something other than a Key makes this cast throw ClassCastException.
    final Key key = (Key) Serializer.deserialize(
        service.activateWithClientList(appId, activationData, DEFAULT_TIMEOUT, clientList));
    if (key == null) {
      return false;
    }
    KeyStorage.saveKey(context, key);
    return true;
  }

  /**
   * Sets the name, version and date the service reports for this application.
   */
  public boolean authenticate(final String name, final String version, final String date) throws RemoteException {
    return service.setApplicationInfo(appId, name, version, date);
  }

  public boolean registerCallback(final ClientListener listener) throws RemoteException {
    // Kept in the field so that unregister hands the service the same instance it registered.
    callback = new ClientCallbackStub(context, listener);
    return service.registerCallback(appId, callback);
  }

  public void unregister() throws RemoteException {
    // Makes unregister a no-op when nothing is registered; the field is cleared only after the
    // service call returns, so a call that throws can be retried.
    if (callback != null) {
      service.unregisterCallback(appId, callback);
      callback = null;
    }
  }

  public boolean isAuthorized() throws RemoteException {
    return service.isActivated(appId);
  }

  public boolean isPlaying() throws RemoteException {
    return service.isRecording(appId);
  }

  /**
   * Starts recording. Whether it started is kept for isEnabled, because the service reports the
   * recording state only once the recorder thread is running.
   */
  public void start() throws RemoteException {
    enabled = service.startRecordingWithoutCarrierFreq(appId, RECORDING_TIMEOUT, NOTIFY_MODE);
  }

  public boolean isEnabled() throws RemoteException {
    // Answers from the cached flag without calling the service.
    return enabled;
  }

  public void stop() throws RemoteException {
    // Cleared before the service call, so isEnabled reports false even if stopRecording throws.
    enabled = false;
    service.stopRecording(appId);
  }

  /**
   * Requests the content info of a detected content; the result arrives through onBytes.
   */
  public void sendValue(final int contentId) throws RemoteException {
    // The return value is not awaited; the answer comes later through the callback.
    service.requestContentInfo(appId, contentId, FETCH_MODE);
  }
}
