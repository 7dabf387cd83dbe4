/*
 * Dialog that takes an email address and requests a password-reset code for it, or switches back
 * to the log-in dialog. initViews copies any email set beforehand through setEmail into the field.
 * onResume focuses the field and raises the keyboard after a delay, and focus changes swap the
 * field's background. Submit sends the request only when the address passes validation, showing a
 * waiting dialog while the request is made with a callback built around this fragment.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import app.launcher.JsonUtils;
import app.ui.callback.ForgetPasswordCallback;
import app.ads.interstitial.mopub.ApiHelper;

import free.vpn.siavpn.R;

/**
 * 忘记密码
 *
 * Dialog asking for an email to send a password-reset code to, with a way back to the log-in
 * dialog.
 */
public class ForgetPasswordFragment extends LastSwipeBackDialogFragment implements View.OnFocusChangeListener {
    public EditText emailEditText;
    public View emailLayout;
    public String email;

    @Override
    public String getTagName() {
        return "forget_password";
    }

    @Override
    public int getLayoutId() {
        return R.layout.forget_password_fragment;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void configureWindow(@NonNull Window window) {
        // Asks for the keyboard to be visible when the window opens and for the window to resize
        // around it rather than be covered.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_in_button:
                LogInFragment logInFragment = new LogInFragment();
                // Uses the stored email, not the field text, so an address edited here is not
                // carried to the log-in dialog.
                logInFragment.setPresetEmail(email);
                // The log-in dialog is shown first and this one is dismissed afterwards.
                logInFragment.showDialog(getFragmentManager());
                dismiss();
                break;
            case R.id.submit_button:
                String newEmail = emailEditText.getText().toString();
                // validateEmail returns true when the address is rejected, so the request goes out
                // only on false.
                if (!JsonUtils.validateEmail(newEmail, emailLayout)) {
                    JsonUtils.showWaitingDialog(activity);
                    ApiHelper.sendForgetPasswordCode(newEmail, new ForgetPasswordCallback(this));
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.email_edit_text) {
            // Only the email field's focus is handled; the background is set on its surrounding
            // layout, not on the field.
            if (hasFocus) {
                emailLayout.setBackgroundResource(R.drawable.ic_forget_password_edit_text_bg_focused);
            } else {
                emailLayout.setBackgroundResource(R.drawable.ic_forget_password_edit_text_bg_normal);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        focusAndShowKeyboardDelayed(emailEditText);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initViews() {
        emailEditText = findViewSafe(R.id.email_edit_text);
        emailLayout = findViewSafe(R.id.email_layout);
        View submitButton = findViewSafe(R.id.submit_button);
        View logInButton = findViewSafe(R.id.log_in_button);

        bindCloseButtonById(R.id.close_button);

        logInButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        emailEditText.setOnFocusChangeListener(this);

        // Only a non-empty preset overwrites the field; null or empty leaves whatever the layout
        // provides.
        if (!TextUtils.isEmpty(email)) {
            emailEditText.setText(email);
        }
    }

}
