/*
 * Handles the reply to user registration. Success stores the returned user code, turns on the
 * infosound and push settings, starts TutorialActivity and finishes the policy activity. An
 * exception or a failure shows an error on the given activity instead. Every path clears the
 * policy activity's isExecuting flag, so the submit button responds again.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.RequestCallback;
import jp.co.fenrenix.library.network.Response;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;

import org.json.JSONObject;

final class UserRegisterCallback implements RequestCallback {
    final UserPolicySubmitClickListener parent;

    private final Context context;

    private final Activity activity;

    UserRegisterCallback(final UserPolicySubmitClickListener parent2, final Context context2,
            final Activity activity2) {
        parent = parent2;
        context = context2;
        activity = activity2;
    }

    @Override
    public final void onStart() {
        LogUtil.logTrace();
    }

    @Override
    public final void onError(final Exception e) {
        LogUtil.logTrace();

        CommonUtils.showError(activity, e);

        parent.activity.isExecuting = false;
    }

    @Override
    public final void onSuccess(final Response response) {
        LogUtil.logTrace();
        LogUtil.logTrace();
        String resCode = null;

        // If json has not been parsed yet, getJson is called to fill it. If json is still null
        // afterward, resCode stays null.
        if (response.json == null) {
            response.getJson();
        }

        if (response.json != null) {
            JSONObject json = response.json;
            LogUtil.logTrace();
            if (json != null) {
                // For a JSON null value, optString returns the text "null", so that string is
                // turned back into a real null. A missing key yields null through the fallback
                // argument.
                resCode = json.optString("user_code", null);
                if ("null".equals(resCode)) {
                    resCode = null;
                }
            }
        }

        // Registration goes ahead even when no user code came back; a null code is logged and
        // saved as it is.
        LogUtil.logInfo("user_code=" + resCode);

        // ユーザーコードを保存
        CommonUtils.setUserCode(context, resCode);

        ApplicationSettings.setInfosoundSetting(context, true);

        ApplicationSettings.setPushSetting(context, true);

        // チュートリアル画面表示
        Intent intent = new Intent(parent.activity, TutorialActivity.class);
        parent.activity.startActivity(intent);
        // The policy activity is finished after the tutorial starts, so going back from the
        // tutorial does not return to it.
        parent.activity.finish();

        parent.activity.isExecuting = false;
    }

    @Override
    public final void onFailure(final Response response) {
        LogUtil.logTrace();
        // エラーを表示
        CommonUtils.showApiError(activity, "mobile/users.json", response);

        parent.activity.isExecuting = false;
    }

}
