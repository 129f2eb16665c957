/*
 * Defines the listener callbacks that the service invokes. In OnCallTask, notifyCode always
 * receives the verification code and the package name, and notifyKey is called only when that code
 * is not 1.
 */
package com.dalratix.android.infosound.service;

import com.dalratix.android.infosound.service.api.error.ErrorParcel;
import com.dalratix.android.infosound.service.api.message.ApiResult;

import java.security.Key;
import java.util.List;

public abstract interface ServiceCallback
{

    public abstract void notifyCancel(int i);

    public abstract void notifyCode(int i, String s);

    public abstract void notifyData(byte abyte0[], List<String> list);

    public abstract void notifyDetail(int i, String s);

    public abstract void notifyError(ErrorParcel errorparcel);

    public abstract void notifyFailure(ErrorParcel errorparcel);

    public abstract void notifyFlag(boolean flag, String s);

    public abstract void notifyHistory(int i, int j, List<String> list);

    public abstract void notifyIdList(int i, List<String> list);

    public abstract void notifyIds(int ai[], List<String> list);

    /**
     * Receives the device key derived during activation, together with the package name.
     */
    public abstract void notifyKey(Key key, String s);

    public abstract void notifyMessage(int i, String s);

    public abstract void notifyProgress(int i);

    public abstract void notifyResult(String s, List<String> list, ApiResult apiresult);

    public abstract void notifyServerList(String s, List<String> list, int i, int j, String s1);

    public abstract void notifyState(int i);

    public abstract void notifyResult(int i, int j, int k, String s);
}
