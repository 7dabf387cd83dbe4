package app.core;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.net.http.ApiRequest;
import app.net.http.ResponseCallback;
import app.data.ApiResponse;
import app.launcher.JsonUtils;

import com.valtavo.ss.fragment.dialogfragment.selectionfragment.SelectionFragment;

import f.e_2;

import free.vpn.siavpn.R;

/**
 * 在用户登出时触发的监听动作。
 *
 */
public final class LogoutAction implements SelectionFragment.ActionListener {
    /**
     * 视图活动。
     */
    public final Activity activity;

    /**
     * The activity is used only to show the loading view.
     */
    public LogoutAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogout() {
        // The loading view is hidden in both the success and the failure path.
        JsonUtils.showLoading(activity);

        ApiRequest request = new ApiRequest(ApiUrls.getUserUrl() + "/logout");
        request.callback = new ResponseCallback() {
            @Override
            public void onSuccess(@NonNull e_2 call, @NonNull f.c0 response, @NonNull String result) {
                // Results are posted through DelayedHandler before the UI is touched, because this
                // callback may run off the UI thread.
                DelayedHandler.getInstance().post(() -> {
                    JsonUtils.hideLoading();
                    ApiResponse r = JsonUtils.fromJson(result, ApiResponse.class);
                    // The session is cleared only when the reply parses into an ApiResponse. An
                    // unparseable reply shows the retry toast and keeps the session.
                    if (r != null) {
                        JsonUtils.clearSession();
                        AppUtils.showToast(R.string.log_out);
                    } else {
                        AppUtils.showToast(R.string.try_again_later);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String message) {
                DelayedHandler.getInstance().post(() -> {
                    JsonUtils.hideLoading();
                    AppUtils.showToast(R.string.try_again_later);
                });
            }
        };
        request.execute();
    }

    @Override
    public void onCancel() {
        // do nothing
    }
}
