/*
 * RequestListener for the two-step server-list refresh. A response with pollingTime 5 is the list
 * itself: it is saved to server_list_temp.json, its Date is stored, and a second RequestTask for
 * LB-list.json.md5 is built with this same handler and run inline or on a new thread. That md5
 * response is checked against the temp file, and only on a match does the temp file replace
 * server_list.json and the timestamps get stored. Every outcome reaches updater.statusListener,
 * through onResult for success or 304 and through updater.notifyFailure otherwise; all shared
 * state lives in the updater's fields.
 */
package com.dalratix.android.infosound.service.serverlist;

import android.text.TextUtils;

import com.dalratix.android.infosound.service.content.request.RequestFlag;
import com.dalratix.android.infosound.service.http.RequestErrorCode;
import com.dalratix.android.infosound.service.http.RequestListener;
import com.dalratix.android.infosound.service.http.RequestTask;
import com.dalratix.android.infosound.service.model.ItemInfo;
import com.dalratix.android.infosound.service.util.ErrorType;
import com.dalratix.android.infosound.service.util.FileUtils;
import com.dalratix.android.infosound.service.util.JsonUtils;
import com.dalratix.android.infosound.service.util.SoundPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

final class UpdateResponseHandler implements RequestListener {
    final ServerListUpdater updater;

    UpdateResponseHandler(final ServerListUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onBusyChanged(boolean isBusy) {
    }

    @Override
    public final void onRequestFinished(final RequestErrorCode connectErrorCode,
            final int pollingTime, final HttpResponse response,
            final ItemInfo info, final RequestFlag flag) {

        // Set at every callback and reset only on the path that issues the md5 request.
        updater.updating = true;

        // A null response means no reply was received; it is reported as a communication failure
        // with status 0, using connectErrorCode or CONNECTION_EXCEPTION when that is null.
        if (null != response) {

            final int status = response.getStatusLine().getStatusCode();
            final String msg = "Http statusCode: " + status;
            if (status == HttpStatus.SC_OK) {
                // サーバーリスト本体
                if (pollingTime == 5) {
                    // The list goes to a temp file so the current server_list.json is untouched
                    // until its md5 is verified.
                    try {
                        final File file = new File(updater.context.getFilesDir()
                                + "/server_list_temp.json");

                        // httpレスポンスのデータの保存に成功した場合
                        final int responseCode = response.getStatusLine()
                                .getStatusCode();
                        // false here means the body had an explicit length of 0.
                        if (ServerListUpdater.saveResponse(file, response)) {
                            // The Date header, possibly null, is saved as the list timestamp, and
                            // the md5 request is issued only if that save succeeds.
                            final String localdate = ServerListUpdater.getServerDate(response);

                            // サーバーリストの更新日時を設定に保存する
                            if (SoundPreferences.setServerListJsonTimestamp2(
                                    updater.context, localdate)) {
                                // 設定に更新日時を保存できたら、続けてmd5のダウンロードリクエスト処理を行う
                                updater.updating = false;

                                // Without a providerCode no md5 request is made and the refresh
                                // ends as a failure, leaving the temp file in place.
                                if (!TextUtils.isEmpty(updater.providerCode)) {
                                    // The request id 6 differs from 5, so its response takes the
                                    // md5 branch below. The URL is built from updater.baseUrl,
                                    // which must already be set.
                                    updater.updateTask = new RequestTask(
                                            6,
                                            updater.baseUrl
                                                    + "/load-balancing/LB-list.json.md5",
                                            null, updater.responseHandler,
                                            updater.providerCode, 5.0);

                                    // When run inline, the nested onRequestFinished for the md5
                                    // completes before this call returns.
                                    if (updater.runImmediately) {
                                        // 同じスレッドで直接md5のリクエストを実行
                                        updater.updateTask.run();
                                    } else {
                                        // 別スレッドでmd5のリクエストを実行
                                        new Thread(updater.updateTask).start();
                                    }
                                } else {
                                    updater.notifyFailure(ErrorType.ERROR_TYPE_SERVER,
                                            UpdateError.REPONSE_STATE_CODE_ERROR,
                                            null, 0);
                                }
                            } else {
                                updater.notifyFailure(ErrorType.ERROR_TYPE_SERVER,
                                        UpdateError.REPONSE_STATE_CODE_ERROR_NOT_UPDATE_JSON_TIME_STAMPTIME,
                                        null, responseCode);
                            }

                        } else {
                            // ファイルにデータが出力できてない場合
                            updater.notifyFailure(ErrorType.ERROR_TYPE_SERVER,
                                    UpdateError.REPONSE_STATE_CODE_ERROR_FILE_NOT_OUTPUT,
                                    null, responseCode);
                        }

                    } catch (FileNotFoundException e) {

                        e.toString();
                        // Both exception kinds are reported as the generic error, with the 200
                        // status of the response.
                        updater.notifyFailure(ErrorType.ERROR_TYPE_SERVER,
                                UpdateError.REPONSE_STATE_CODE_ERROR, null, status);

                    } catch (IOException e) {

                        e.toString();

                        updater.notifyFailure(ErrorType.ERROR_TYPE_SERVER,
                                UpdateError.REPONSE_STATE_CODE_ERROR, null, status);
                    }
                } else {
                    // サーバーリストのmd5
                    try {
                        // The md5 branch: any pollingTime other than 5 lands here.
                        final File file = new File(updater.context.getFilesDir()
                                + "/server_list.json.md5");

                        // 保存成功時
                        final boolean result = ServerListUpdater.saveResponse(file,
                                response);
                        final int responseCode = response.getStatusLine()
                                .getStatusCode();
                        if (result) {

                            final String localdate = ServerListUpdater.getServerDate(response);

                            // md5チェックとサーバーリストの差し替え
                            final HostSelector hostSelector = updater.md5Checker;
                            // 1 means verified and installed, -1 means the md5 did not match, -2
                            // means it matched but the hosts entry was invalid.
                            int checkResult = 1;
                            final String md5FileStr = FileUtils.readFileAsString(
                                    hostSelector.context, "server_list.json.md5");
                            final byte[] fileData = FileUtils.readFileBytes(
                                    hostSelector.context, "server_list_temp.json");
                            // Only the text before the first space of the md5 file is compared
                            // with the temp file's bytes.
                            if (HostSelector.verifyMd5(md5FileStr.indexOf(" ") >= 0
                                    ? md5FileStr.split(" ")[0] : md5FileStr, fileData)) {
                                // A file is discarded only when its "hosts" array is non-empty but
                                // parseHosts accepts none of it. For example, one host that
                                // parseHosts rejects gives sizes 1 and 0, so the result is -2; an
                                // absent or empty array still installs.
                                final List hosts = HostSelector.parseHosts(new String(fileData));
                                // hostsの記述があるのに有効なホストが無い場合は不正なファイルとして破棄
                                if (JsonUtils.getStringArray(new String(fileData), "hosts").size() > 0
                                        && hosts.size() == 0) {
                                    FileUtils.deleteFile(hostSelector.context,
                                            "server_list_temp.json");
                                    checkResult = -2;
                                } else {
                                    FileUtils.migrateFile(hostSelector.context,
                                            "server_list_temp.json", "server_list.json");
                                }
                                FileUtils.deleteFile(hostSelector.context,
                                        "server_list.json.md5");
                                // The model cache is dropped after any verified md5, installed or
                                // discarded, so the next reader reloads. On a mismatch the temp
                                // and md5 files are left on disk.
                                ServerListCache.cachedModels = null;
                            } else {
                                checkResult = -1;
                            }

                            if (checkResult == 1) {
                                // Success is reported only after both the md5 timestamp and the
                                // last-update time are saved.
                                if (SoundPreferences.setMd5JsonTimestamp(
                                        updater.context, localdate)) {
                                    final long latestTime = System
                                            .currentTimeMillis();

                                    // サーバーリストの最終更新時間を設定に保持
                                    if (!SoundPreferences.setServerListTimestamp2(
                                            updater.context.getApplicationContext(),
                                            latestTime)) {
                                        updater.notifyFailure(
                                                ErrorType.ERROR_TYPE_SERVER,
                                                UpdateError.REPONSE_STATE_CODE_ERROR_UPDATE_TIME_NOT_SAVE,
                                                null, responseCode);
                                    } else {
                                        updater.statusListener
                                                .onResult(UpdateState.REPONSE_STATE_CODE_UPDATE_SUCCESS);
                                    }

                                } else {
                                    updater.notifyFailure(
                                            ErrorType.ERROR_TYPE_SERVER,
                                            UpdateError.REPONSE_STATE_CODE_ERROR_NOT_UPDATE_MD5_TIME_STAMPTIME,
                                            null, responseCode);
                                }
                            } else if (checkResult == -1) {
                                // ファイルのデータが壊れている
                                SoundPreferences.setServerListJsonTimestamp2(
                                        updater.context, null);
                                // On a mismatch both stored timestamps are cleared, so none stays
                                // paired with a list that failed verification.
                                SoundPreferences.setMd5JsonTimestamp(
                                        updater.context, null);
                                updater.notifyFailure(ErrorType.ERROR_TYPE_SERVER,
                                        UpdateError.REPONSE_STATE_CODE_ERROR_FILE_BROKEN,
                                        null, responseCode);
                            } else if (checkResult == -2) {
                                // jsonファイルの内容が誤っている(hostsのデータ)
                                SoundPreferences.setMd5JsonTimestamp(
                                        updater.context, localdate);
                                // The discarded case still stores this response's Date as the md5
                                // timestamp, unlike the mismatch case.
                                updater.notifyFailure(ErrorType.ERROR_TYPE_SERVER,
                                        UpdateError.REPONSE_STATE_CODE_ERROR_FILE_INVALID,
                                        null, responseCode);
                            }

                        } else {
                            // ファイルが出力できてない場合
                            updater.notifyFailure(ErrorType.ERROR_TYPE_SERVER,
                                    UpdateError.REPONSE_STATE_CODE_ERROR_FILE_NOT_OUTPUT,
                                    null, responseCode);
                        }

                    } catch (FileNotFoundException e) {
                        e.toString();
                        updater.notifyFailure(ErrorType.ERROR_TYPE_SERVER,
                                UpdateError.REPONSE_STATE_CODE_ERROR, null, status);

                    } catch (IOException e) {
                        e.toString();
                        updater.notifyFailure(ErrorType.ERROR_TYPE_SERVER,
                                UpdateError.REPONSE_STATE_CODE_ERROR, null, status);
                    }
                }

            } else if (status == HttpStatus.SC_NOT_MODIFIED) {
                // A 304 on either request, list or md5, is reported as no update needed.
                updater.statusListener
                        .onResult(UpdateState.REPONSE_STATE_CODE_NO_NEED_UPDATE);
            } else {
                // Any other status is a communication error carrying the real status code.
                final RequestErrorCode errorCode = RequestErrorCode.ERROR_HTTP_STATUS_CODE_BAD;
                // 更新失敗通知

                updater.notifyFailure(ErrorType.ERROR_TYPE_COMMUNICATE, null,
                        errorCode, status);
            }
        } else {
            // レスポンスが無い場合
            // 更新失敗通知
            updater.notifyFailure(ErrorType.ERROR_TYPE_COMMUNICATE, null,
                    (connectErrorCode != null) ? connectErrorCode
                            : RequestErrorCode.ERROR_CODE_CONNECTION_EXCEPTION,
                    0);
        }
    }
}
