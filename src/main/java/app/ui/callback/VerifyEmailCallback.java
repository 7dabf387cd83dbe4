/*
 * Handles the result of an email resend for its VerifyEmailFragment, with both branches wrapped in
 * runIfAlive. Success dismisses the waiting dialog and shows a resend toast; the returned email is
 * ignored.
 */
package app.ui.callback;

import app.net.http.ApiRequest;
import app.vpn.request.EmailSentListener;
import app.launcher.JsonUtils;

import com.valtavo.ss.fragment.dialogfragment.VerifyEmailFragment;

import free.vpn.siavpn.R;

/**
 * A callback to accept the result of a request started by VerifyEmailFragment.
 */
public class VerifyEmailCallback implements EmailSentListener {

    public final VerifyEmailFragment fragment;


    public VerifyEmailCallback(VerifyEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String email) {
        fragment.runIfAlive(() -> {
            JsonUtils.dismissDialog();

            fragment.showToast(R.string.email_resend_successfully);
        });
    }

    @Override
    public void onError(int code, String message) {
        // On error the waiting dialog is dismissed first, then code and message go to
        // ApiRequest.postError with a null third argument.
        fragment.runIfAlive(() -> {
            JsonUtils.dismissDialog();

            ApiRequest.postError(code, message, null);
        });
    }
}
