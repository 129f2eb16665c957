/*
 * Receives the outcome of the registration post that DiversityManager.registerDiversity starts.
 * Each of error, success and failure sets DiversityManager.registering back to false, so the next
 * call can send again. Success and failure both remove the sent IDs from the stored queue. onError
 * leaves the queue as it is, so the same IDs go out in the next request. Only success also enables
 * the favorite badge, stores is_finish_diversity and notifies the listener.
 */
package jp.mivinia.diversity;

import android.content.Context;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;

final class RegistrationCallback implements RequestCallback {
    private final Context context;
    /**
     * The exact comma-joined string that was posted; clearSentIds matches it against the stored
     * value.
     */
    private final String sentIds;

    RegistrationCallback(Context context, String sentIds) {
        this.context = context;
        this.sentIds = sentIds;
    }

    @Override
    public final void onStart() {
        LogUtil.logLocation();
    }

    @Override
    public final void onError(Exception e) {
        LogUtil.logLocation();

        DiversityManager.registering = false;
    }

    @Override
    public final void onSuccess(Response response) {
        // ダイバーシティ登録成功した場合：ダイバーシティを送信しているコンテンツIDを空に
        // （初期化）
        LogUtil.logLocation();

        clearSentIds();

        ApplicationSettings.setFavoriteBadgeEnabled(context, true);
        LogUtil.logLocation();
        CommonUtils.putBoolean(context, "is_finish_diversity", true);
        // リスナーが指定されていれば呼び出す
        if (DiversityManager.listener != null) {
            // The listener is read here at completion, so one set after the request started is
            // still called.
            DiversityManager.listener.onFinished();
        }

        // The flag is reset last, after the queue and settings are updated, so a new registration
        // reads the trimmed queue.
        DiversityManager.registering = false;
    }

    @Override
    public final void onFailure(Response response) {
        // 登録失敗時もダイバーシティを送信しているコンテンツIDを空にする（初期化する）
        LogUtil.logLocation();

        // On failure the sent IDs are dropped, not kept for a retry.
        clearSentIds();

        DiversityManager.registering = false;
    }

    // IDs stored while the request was in flight follow the sent ones and stay for the next one.
    private void clearSentIds() {
        String unsentIds = CommonUtils.getUnsentContentIds(context);
        // The prefix includes the trailing comma, so stored "1,2,3" with sent "1,2" keeps "3". A
        // stored value equal to the sent one, or null, clears the whole queue.
        if (unsentIds != null && unsentIds.startsWith(sentIds + ",")) {
            CommonUtils.setUnsentContentIds(context, unsentIds.substring(sentIds.length() + 1));
        } else {
            CommonUtils.clearUnsentContentIds(context);
        }
    }
}
