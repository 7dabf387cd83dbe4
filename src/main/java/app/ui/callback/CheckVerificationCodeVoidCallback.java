/*
 * Routes a VoidResultListener result to CheckVerificationCodeFragment's static helpers. Errors
 * pass code and message to notifyErrorDialog, and success, which carries no value, calls
 * notifyRegistrationSuccess.
 */
package app.ui.callback;

import app.vpn.request.VoidResultListener;

import com.valtavo.ss.fragment.dialogfragment.CheckVerificationCodeFragment;

/**
 * A callback without result value for a request started by CheckVerificationCodeFragment.
 */
public class CheckVerificationCodeVoidCallback implements VoidResultListener {

    public final CheckVerificationCodeFragment fragment;

    public CheckVerificationCodeVoidCallback(CheckVerificationCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message) {
        CheckVerificationCodeFragment.notifyErrorDialog(fragment, code, message);
    }

    @Override
    public void onSuccess() {
        CheckVerificationCodeFragment.notifyRegistrationSuccess(fragment);
    }
}
