/*
 * A SimpleCallback bound to a ContinuationTermsUseFragment. Its onDone only writes a trace log,
 * and this class does nothing else with the fragment it holds.
 */
package jp.mivinia;

import jp.co.fenrenix.library.network.LogUtil;

/**
 * 継続利用の説明画面が表示されたフラグメントオブジェクト
 */
final class ContinuationTermsCallback implements SimpleCallback {
    final ContinuationTermsUseFragment fragment;

    /*
     * @param fragment 継続利用の説明画面が表示されたフラグメントオブジェクト
     */
    ContinuationTermsCallback(final ContinuationTermsUseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDone() {
        LogUtil.logTrace();
    }
}
