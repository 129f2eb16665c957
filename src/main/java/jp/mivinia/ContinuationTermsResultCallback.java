/*
 * Receives the result of the user-settings update started by ContinuationTermsRunnable. Every
 * outcome clears the fragment's isExecute flag and pops the fragment off the back stack. Only
 * success, and only while the fragment still has an activity, also records continuous-use
 * agreement and registers for push messages through GcmRegistrar.
 */
package jp.mivinia;

import android.app.Activity;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.GcmRegistrar;

/**
 * 継続利用スレッドの結果処理
 */
final class ContinuationTermsResultCallback implements RequestCallback {
    /**
     * 継続利用スレッドオブジェクト
     */
    final ContinuationTermsRunnable runnable;

    ContinuationTermsResultCallback(final ContinuationTermsRunnable a) {
        runnable = a;
    }

    @Override
    public final void onStart() {
        LogUtil.logTrace();
    }

    @Override
    public final void onError(final Exception e) {
        LogUtil.logTrace();
        // 画面消す
        runnable.fragment.isExecute = false;
        // On error nothing is saved; clearing isExecute before the pop releases the fragment's
        // guard on this path too.
        runnable.fragment.popBackStackFragment();
    }

    @Override
    public final void onSuccess(final Response response) {
        LogUtil.logTrace();

        // With a null activity, the agreement and the registration are skipped, but the fragment
        // is still popped below.
        Activity activity = runnable.fragment.getActivity();
        if (activity != null) {
            ApplicationSettings.setContinuousUseAgreed(activity.getApplicationContext());
            GcmRegistrar.registerGcm(activity);
        }

        // 画面消す
        runnable.fragment.isExecute = false;
        runnable.fragment.popBackStackFragment();

    }

    @Override
    public final void onFailure(final Response response) {
        LogUtil.logTrace();
        // 画面消す
        runnable.fragment.isExecute = false;
        runnable.fragment.popBackStackFragment();

    }
}
