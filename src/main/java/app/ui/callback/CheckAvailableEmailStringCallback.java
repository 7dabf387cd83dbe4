/*
 * Routes an EmailCheckListener result to a CheckAvailableEmailFragment. Errors go to its static
 * showErrorFor.
 */
package app.ui.callback;

import app.vpn.request.EmailCheckListener;

import com.valtavo.ss.fragment.dialogfragment.CheckAvailableEmailFragment;

/**
 * A callback for the string result of a request started by CheckAvailableEmailFragment.
 */
public class CheckAvailableEmailStringCallback implements EmailCheckListener {

    public final CheckAvailableEmailFragment fragment;

    public CheckAvailableEmailStringCallback(CheckAvailableEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message) {
        CheckAvailableEmailFragment.showErrorFor(fragment, code, message);
    }

    @Override
    public void onSuccess(String newEmail) {
        // On success, newEmail is assigned first, so it is already set on the fragment when
        // showEmailSent runs.
        fragment.newEmail = newEmail;
        fragment.showEmailSent();
    }
}
