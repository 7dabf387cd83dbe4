/*
 * Notifies its ModifyEmailFragment of an HTTP result, using the email given at construction rather
 * than anything in the response. The call, response and body are never read, so any success
 * reaches notifyModifiedEmail, and failures go to notifyError.
 */
package app.ui.callback;

import androidx.annotation.NonNull;

import app.net.http.ResponseCallback;

import com.valtavo.ss.fragment.dialogfragment.ModifyEmailFragment;

import okhttp3.Response;
import okhttp3.Call;

/**
 * A callback for {@code ModifyEmailFragment} to notify result after modify email.
 */
public class ModifyEmailRequestCallback implements ResponseCallback {

    public final ModifyEmailFragment fragment;

    public final String email;

    public ModifyEmailRequestCallback(ModifyEmailFragment fragment, String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public void onSuccess(@NonNull Call call, @NonNull Response response, @NonNull String body) {
        ModifyEmailFragment.notifyModifiedEmail(fragment, email);
    }

    @Override
    public void onFailure(int code, String message) {
        ModifyEmailFragment.notifyError(fragment, code, message);
    }
}
