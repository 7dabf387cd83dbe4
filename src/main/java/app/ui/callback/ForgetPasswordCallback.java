/*
 * Handles a forgot-password request result for its ForgetPasswordFragment, with each branch
 * wrapped in runIfAlive. Success swaps to a verify-email dialog, and errors go to
 * ApiRequest.postError.
 */
package app.ui.callback;

import app.net.http.ApiRequest;
import app.vpn.request.EmailSentListener;
import app.launcher.JsonUtils;

import com.valtavo.ss.fragment.dialogfragment.ForgetPasswordFragment;
import com.valtavo.ss.fragment.dialogfragment.VerifyEmailFragment;

/**
 * A callback for the request initiated by ForgetPasswordFragment.
 */
public class ForgetPasswordCallback implements EmailSentListener {

    public final ForgetPasswordFragment fragment;

    public ForgetPasswordCallback(ForgetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String email) {
        fragment.runIfAlive(() -> {
            JsonUtils.dismissDialog();

            // The new dialog is shown through the old fragment's manager before that fragment is
            // dismissed, and it carries the email returned by the request.
            VerifyEmailFragment frag = new VerifyEmailFragment();
            frag.setEmail(email);
            frag.showDialog(fragment.getFragmentManager());

            fragment.dismiss();
        });
    }

    @Override
    public void onError(int code, String message) {
        fragment.runIfAlive(() -> {
            JsonUtils.dismissDialog();

            // Called after the waiting dialog is dismissed, with a null third argument.
            ApiRequest.postError(code, message, null);
        });
    }
}
