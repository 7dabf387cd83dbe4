package app.ui.callback;

import app.core.request.StringResultListener;

import com.valtavo.ss.fragment.dialogfragment.SignUpFragment;

/**
 * Callback to handle the result for {@code SignUpFragment}.
 */
public class SignUpCallback implements StringResultListener {

    public final SignUpFragment fragment;

    public SignUpCallback(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message) {
        SignUpFragment.showError(fragment, code, message);
    }

    @Override
    public void onSuccess(String arg) {
        // The result string is handed to openVerifyEmail unchanged. Errors go to showError.
        SignUpFragment.openVerifyEmail(fragment, arg);
    }
}
