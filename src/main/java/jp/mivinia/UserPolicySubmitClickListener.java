/*
 * Registers the user when the policy submit button is clicked. It builds a JSON body holding the
 * view code and a user object with the language, device model and OS name. It then posts the body
 * asynchronously with the common API headers and leaves the outcome to UserRegisterCallback. The
 * activity's isExecuting flag is set here and cleared only by that callback, so further clicks are
 * ignored until the request finishes.
 */
package jp.mivinia;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import jp.co.fenrenix.library.network.LogUtil;
import jp.co.fenrenix.library.network.PostRequest;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.UserIdStore;

import org.json.JSONException;
import org.json.JSONObject;

final class UserPolicySubmitClickListener implements View.OnClickListener {
    final UserPolicyActivity activity;

    private final Activity activity2;

    UserPolicySubmitClickListener(final UserPolicyActivity activ, final Activity act) {
        activity = activ;
        activity2 = act;
    }

    @Override
    public final void onClick(final View v) {
        LogUtil.logTrace();

        if (activity.isExecuting) {
            return;
        }
        activity.isExecuting = true;

        Context context = activity.getApplicationContext();

        Activity target = activity;
        UserRegisterCallback callback = new UserRegisterCallback(this, context, activity2);
        String language = ApplicationSettings.getLanguageCode(context);
        LogUtil.logTrace();

        // ユーザー登録リクエスト
        PostRequest request = new PostRequest("http://api.example/mobile/users.json",
                callback);
        // A 201 reply is added to the status codes this request treats as success.
        request.addSuccessCode(201);
        request.setContentType("application/json");
        JSONObject user = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            user.put("language", language);
            user.put("client", Build.MODEL);
            user.put("client_os", "Android");
            if (!CommonUtils.isEmpty((String) null)) {
                user.put("device_code", null);
            }
            body.put("view_code", UserIdStore.getViewCode());
            body.put("user", user);
        } catch (JSONException e) {
            LogUtil.logError("error json exception.", e);
        }
        request.setJsonString(body.toString());
        request.setHeaders(ApiRequests.getHeaders(target.getApplicationContext()));
        request.executeAsync(target);
    }
}
