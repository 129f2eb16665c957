package com.dalratix.android.infosound.service.api;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.message.ApiResult;

/**
 * Service events as a client sees them. ServiceClient registers an adapter with the service that
 * turns each IInfosoundServiceCallback call into one of these, after unpacking serialized errors and
 * decrypting content results. The comment on each method names the callback it comes from.
 */
public interface ClientListener {
  /** onRemoved: the outcome of an activation request. */
  void onCode(int code);

  /** onVolumeChanged: a known content was detected again or updated. */
  void onPair(int contentId, int updateState);

  /** onPlayingChanged: the application was registered with the provider. */
  void onFlag(boolean registered);

  /** onStopped: a content was detected. */
  void onLevel(int contentId);

  /** onTitleChanged: a content result is delayed by the server. */
  void onInfo(int contentId, int updateType, String url);

  /** onBlockReceived: the service state changed, with the reason and any error. */
  void onData(int state, int reason, ErrorParcel error);

  /** onListChanged: contents were deleted from the history. */
  void onArray(int[] contentIds);

  /** onPositionChanged: a cache import finished. */
  void onTriple(int updateType, int readCount, int skipCount);

  /** onDataReceived: the raw payload of a detected sound code. */
  void onPayload(byte[] payload);

  /** onSelected: the result of the client model check. */
  void onEvent(int result);

  /** onStatusChanged: the decoder reported an error. */
  void onState(int error);

  /** onChunkReceived: a content result, decrypted; null when it could not be read. */
  void onBytes(int contentId, ApiResult result);

  /** onError: a recording error. */
  void onError(ErrorParcel error);

  /** onProgressReceived: the resolve state changed, with the reason and any error. */
  void onResult(int state, int reason, ErrorParcel error);

  /** onErrorCleared: an error while detecting from supplied data. */
  void onFailure(ErrorParcel error);

  /** onPaused: the server list update finished. */
  void onMode(int status);

  /** onCompleted: the server token update finished. */
  void onStatus(int status);
}
