/*
 * Routes a VoidResultListener result to CheckAvailableEmailFragment's static helpers. Failures
 * pass code and message to showFailureFor, and success calls onModifySuccess with no value.
 */
package app.ui.callback;

import app.vpn.request.VoidResultListener;

import com.valtavo.ss.fragment.dialogfragment.CheckAvailableEmailFragment;

/**
 * A callback without result value for a request started by CheckAvailableEmailFragment.
 */
public class CheckAvailableEmailVoidCallback implements VoidResultListener {

    public final CheckAvailableEmailFragment fragment;

    public CheckAvailableEmailVoidCallback(CheckAvailableEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message) {
        CheckAvailableEmailFragment.showFailureFor(fragment, code, message);
    }

    @Override
    public void onSuccess() {
        CheckAvailableEmailFragment.onModifySuccess(fragment);
    }
}
