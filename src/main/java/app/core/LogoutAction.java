/*
 * Handles confirmation of logout. It shows a waiting dialog, then sends a request to the user URL
 * plus "/logout".
 */
package app.core;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.net.http.ApiRequest;
import app.net.http.ResponseCallback;
import app.data.ApiResponse;
import app.launcher.JsonUtils;

import com.valtavo.ss.fragment.dialogfragment.selectionfragment.SelectionFragment;

import okhttp3.Call;

import free.vpn.siavpn.R;

/**
 * 在用户登出时触发的监听动作。
 *
 */
public final class LogoutAction implements SelectionFragment.SelectionListener {
    /**
     * 视图活动。
     */
    public final Activity activity;

    public LogoutAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        JsonUtils.showWaitingDialog(activity);

        ApiRequest request = new ApiRequest(ApiUrls.getUserUrl() + "/logout");
        request.listener = new ResponseCallback() {
            // Each result is posted through DelayedHandler before the dialog is dismissed and a
            // toast is shown. The dialog is closed on both success and failure.
            @Override
            public void onSuccess(@NonNull Call call, @NonNull okhttp3.Response response, @NonNull String result) {
                DelayedHandler.getInstance().post(() -> {
                    JsonUtils.dismissDialog();
                    ApiResponse r = JsonUtils.parseJson(result, ApiResponse.class);
                    // Any response that parses as ApiResponse counts as success and clears the
                    // account. A body that does not parse shows the try-again message and keeps
                    // the account.
                    if (r != null) {
                        JsonUtils.clearAccount();
                        AppUtils.showToast(R.string.log_out);
                    } else {
                        AppUtils.showToast(R.string.try_again_later);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String message) {
                DelayedHandler.getInstance().post(() -> {
                    JsonUtils.dismissDialog();
                    AppUtils.showToast(R.string.try_again_later);
                });
            }
        };
        request.send();
    }

    @Override
    public void onCancel() {
        // do nothing
    }
}
