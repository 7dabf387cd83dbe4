/*
 * Log-in dialog built on BaseLogInFragment, adding focus-dependent backgrounds for the email and
 * password fields and links to the reset-password and sign-up dialogs. Each link passes the typed
 * email along, shows the next dialog and then dismisses this one.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.view.View;

import free.vpn.siavpn.R;

public class LogInFragment extends BaseLogInFragment {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Base handling runs first, then the focused field's surrounding layout swaps its
        // background.
        super.onFocusChange(v, hasFocus);
        switch (v.getId()) {
            case R.id.email_edit_text:
                if (hasFocus) {
                    emailLayout.setBackgroundResource(R.drawable.ic_log_in_edit_text_bg_focused);
                } else {
                    emailLayout.setBackgroundResource(R.drawable.ic_log_in_edit_text_bg_normal);
                }
                break;
            case R.id.password_edit_text:
                if (hasFocus) {
                    passwordLayout.setBackgroundResource(R.drawable.ic_log_in_edit_text_bg_focused);
                    // Gaining focus on the password field also hands both fields to
                    // credentialStore.restoreForInput.
                    credentialStore.restoreForInput(emailEditText, passwordEditText);

                } else {
                    passwordLayout.setBackgroundResource(R.drawable.ic_log_in_edit_text_bg_normal);
                }
                break;
        }
    }

    @Override
    public void onOtherViewClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_password_button:
                ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
                // The current field text, possibly empty, becomes the preset email of the next
                // dialog.
                forgetPasswordFragment.setEmail(emailEditText.getText().toString());
                forgetPasswordFragment.showDialog(getFragmentManager());
                dismiss();
                break;
            case R.id.sign_up_button:
                SignUpFragment signUpFragment = new SignUpFragment();
                signUpFragment.setEmail(emailEditText.getText().toString());
                signUpFragment.showDialog(getFragmentManager());
                dismiss();
                break;
        }
    }
}
