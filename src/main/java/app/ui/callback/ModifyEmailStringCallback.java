/*
 * Routes an EmailCheckListener result to ModifyEmailFragment's static helpers. Errors go to
 * notifyErrorDialog, and success passes the returned email to notifyEmailSent.
 */
package app.ui.callback;

import app.vpn.request.EmailCheckListener;

import com.valtavo.ss.fragment.dialogfragment.ModifyEmailFragment;

/**
 * A callback for the string result of a request started by ModifyEmailFragment.
 */
public class ModifyEmailStringCallback implements EmailCheckListener {

    public final ModifyEmailFragment fragment;

    public ModifyEmailStringCallback(ModifyEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message) {
        ModifyEmailFragment.notifyErrorDialog(fragment, code, message);
    }

    @Override
    public void onSuccess(String email) {
        ModifyEmailFragment.notifyEmailSent(fragment, email);
    }
}
