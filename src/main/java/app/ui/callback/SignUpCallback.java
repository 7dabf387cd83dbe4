package app.ui.callback;

import app.vpn.request.EmailSentListener;

import com.valtavo.ss.fragment.dialogfragment.SignUpFragment;

/**
 * Callback to handle the result for {@code SignUpFragment}.
 */
public class SignUpCallback implements EmailSentListener {

    public final SignUpFragment fragment;

    public SignUpCallback(SignUpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message) {
        SignUpFragment.onRegisterCodeFailed(fragment, code, message);
    }

    @Override
    public void onSuccess(String email) {
        // The e-mail is handed to onRegisterCodeSent unchanged. Errors go to onRegisterCodeFailed.
        SignUpFragment.onRegisterCodeSent(fragment, email);
    }
}
