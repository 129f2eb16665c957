/*
 * Adapts the service's callback interface for one client by forwarding each call to a single
 * ClientListener under a different method name, so the pairing in ClientListener's comments is the
 * map to keep in sync. Three callbacks unpack their payload first: error blobs are deserialized,
 * content results are decrypted, and a delivered key is written to KeyStorage. The key saved by
 * onPacketReceived is what onChunkReceived reads, so results can only be decrypted once a key is
 * in storage.
 */
package com.dalratix.android.infosound.service.api;

import android.content.Context;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.message.ApiResult;
import com.dalratix.android.infosound.service.util.Crypto;
import com.dalratix.android.infosound.service.util.CryptoException;
import com.dalratix.android.infosound.service.util.Serializer;

import java.security.Key;

/**
 * The callback ServiceClient registers with the service. It passes each call on to a
 * ClientListener. Errors that arrive serialized are deserialized, and content results are
 * decrypted with the key held in KeyStorage. A new key is stored and not passed on.
 */
final class ClientCallbackStub extends IInfosoundServiceCallbackStub {
  private final Context context;
  private final ClientListener listener;

  ClientCallbackStub(final Context context, final ClientListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * The service routes callbacks by this name, so it must be the package name the client passes
   * as its app ID.
   */
  @Override
  public String getVersion() {
    return context.getPackageName();
  }

  @Override
  public void onBlockReceived(final int id, final int length, final byte[] block) {
    // The cast assumes the blob holds an ErrorParcel. The two int arguments pass through unchanged
    // as state and reason.
    listener.onData(id, length, (ErrorParcel) Serializer.deserialize(block));
  }

  @Override
  public void onStatusChanged(final int status) {
    listener.onState(status);
  }

  @Override
  public void onError(final ErrorParcel error) {
    listener.onError(error);
  }

  @Override
  public void onErrorCleared(final ErrorParcel error) {
    listener.onFailure(error);
  }

  @Override
  public void onProgressReceived(final int id, final int progress, final byte[] data) {
    listener.onResult(id, progress, (ErrorParcel) Serializer.deserialize(data));
  }

  @Override
  public void onStopped(final int id) {
    // onStopped carries the detected content ID, which reaches the listener as onLevel.
    listener.onLevel(id);
  }

  @Override
  public void onListChanged(final int[] items) {
    listener.onArray(items);
  }

  @Override
  public void onVolumeChanged(final int id, final int volume) {
    listener.onPair(id, volume);
  }

  /**
   * The service encrypts the result with the key it issued at activation and the fixed IV. A result
   * that cannot be decrypted reaches the listener as null.
   */
  @Override
  public void onChunkReceived(final int id, final byte[] chunk) {
    ApiResult result = null;
    final Key key = KeyStorage.getKey(context);
    // With no stored key, decryption is not tried and the listener receives null.
    if (key != null) {
      try {
        // The same IV string is used for every chunk, so it must equal the one the service
        // encrypts with.
        result = (ApiResult) Crypto.decryptObject(chunk, key, Crypto.toIvSpec("012345678901234"));
      } catch (CryptoException e) {
        // A failed decryption is only printed. result stays null and the call still reaches the
        // listener.
        e.printStackTrace();
      }
    }
    listener.onBytes(id, result);
  }

  @Override
  public void onPaused(final int id) {
    listener.onMode(id);
  }

  @Override
  public void onDataReceived(final byte[] data) {
    listener.onPayload(data);
  }

  @Override
  public void onTitleChanged(final int id, final int index, final String title) {
    listener.onInfo(id, index, title);
  }

  @Override
  public void onPositionChanged(final int id, final int position, final int length) {
    listener.onTriple(id, position, length);
  }

  @Override
  public void onSelected(final int id) {
    listener.onEvent(id);
  }

  @Override
  public void onPlayingChanged(final boolean playing) {
    listener.onFlag(playing);
  }

  @Override
  public void onPacketReceived(final byte[] packet) {
    final Key key = (Key) Serializer.deserialize(packet);
    // A blob that deserializes to null leaves any previously stored key in place.
    if (key != null) {
      KeyStorage.saveKey(context, key);
    }
  }

  @Override
  public void onRemoved(final int id) {
    listener.onCode(id);
  }

  @Override
  public void onCompleted(final int id) {
    listener.onStatus(id);
  }
}
