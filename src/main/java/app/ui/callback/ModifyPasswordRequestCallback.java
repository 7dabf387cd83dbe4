/*
 * Passes an HTTP result to ModifyPasswordFragment's static helpers. Success ignores the call,
 * response and body and calls notifyModifySuccess, and failures forward code and message to
 * notifyError.
 */
package app.ui.callback;

import androidx.annotation.NonNull;

import app.net.http.ResponseCallback;

import com.valtavo.ss.fragment.dialogfragment.ModifyPasswordFragment;

import okhttp3.Response;
import okhttp3.Call;

/**
 * Callback class to notify {@code ModifyPasswordFragment} of the request result.
 */
public class ModifyPasswordRequestCallback implements ResponseCallback {

    public final ModifyPasswordFragment fragment;

    public ModifyPasswordRequestCallback(ModifyPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String body) {
        ModifyPasswordFragment.notifyModifySuccess(fragment);
    }

    @Override
    public void onFailure(int code, String message) {
        ModifyPasswordFragment.notifyError(fragment, code, message);
    }
}
