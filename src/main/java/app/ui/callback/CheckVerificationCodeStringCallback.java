package app.ui.callback;

import app.vpn.request.EmailSentListener;

import com.valtavo.ss.fragment.dialogfragment.CheckVerificationCodeFragment;

/**
 * A callback for the string result of a request started by {@code CheckVerificationCodeFragment}.
 */
public class CheckVerificationCodeStringCallback implements EmailSentListener {

    public final CheckVerificationCodeFragment fragment;

    public CheckVerificationCodeStringCallback(CheckVerificationCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message) {
        // Errors go to notifyError. The void callback for this fragment uses notifyErrorDialog
        // instead.
        CheckVerificationCodeFragment.notifyError(fragment, code, message);
    }

    @Override
    public void onSuccess(String email) {
        // Success is treated as a resend, and email is passed through unchanged.
        CheckVerificationCodeFragment.notifyEmailSent(fragment, email);
    }
}
