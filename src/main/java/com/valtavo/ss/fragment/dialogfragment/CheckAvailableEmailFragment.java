/*
 * Dialog for changing the account email through an emailed verification code. The send button
 * validates the email, shows a waiting dialog and asks the API to check it, with a
 * CheckAvailableEmailStringCallback bound to this fragment. Submit validates the email, the code,
 * the password and that both password entries match, then sends the change through
 * ApiHelper.verifyRegister. Each result method closes the waiting dialog inside runIfAlive, and
 * static forwarders let callbacks reach them. Focus changes swap field backgrounds between focused
 * and normal drawables.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.launcher.JsonUtils;
import app.ui.callback.CheckAvailableEmailStringCallback;
import app.ui.callback.CheckAvailableEmailVoidCallback;
import app.net.http.ApiRequest;
import app.ads.interstitial.mopub.ApiHelper;
import app.main.core.view.anim.TipAnimator;

import free.vpn.siavpn.R;

public class CheckAvailableEmailFragment extends LastSwipeBackDialogFragment implements View.OnFocusChangeListener {

    public EditText emailEditText;
    public EditText verificationCodeEditText;
    public EditText passwordEditText;
    public EditText confirmPasswordEditText;
    public View verificationLayout;
    public ImageView tipImageView;
    public TextView sendEmailText;
    /**
     * When non-empty, replaces the typed email on submit and is inserted into the success tip.
     */
    public String newEmail;

    @Override
    public int getLayoutId() {
        return R.layout.check_available_email_fragment;
    }

    @Override
    public String getTagName() {
        return "check_available_email";
    }

    @Override
    public void initViews() {
        emailEditText = findViewSafe(R.id.email_edit_text);
        verificationCodeEditText = findViewSafe(R.id.verification_code_edit_text);
        passwordEditText = findViewSafe(R.id.pwd_edit_text);
        confirmPasswordEditText = findViewSafe(R.id.confirm_pwd_edit_text);
        verificationLayout = findViewSafe(R.id.verification_layout);
        View sendEmailButton = findViewSafe(R.id.send_email_button);
        View submitButton = findViewSafe(R.id.submit_button);
        View tipLayout = findViewSafe(R.id.tip_layout);
        tipImageView = findViewSafe(R.id.tip_image_view);
        sendEmailText = findViewSafe(R.id.send_email_text_view);

        bindCloseButtonById(R.id.close_button);

        emailEditText.setOnFocusChangeListener(this);
        verificationCodeEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        confirmPasswordEditText.setOnFocusChangeListener(this);

        sendEmailButton.setOnClickListener(this);
        tipLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.email_edit_text:
                if (hasFocus) {
                    emailEditText.setBackgroundResource(R.drawable.ic_check_available_email_focused);
                } else {
                    emailEditText.setBackgroundResource(R.drawable.ic_check_available_email_normal);
                }
                break;

            case R.id.verification_code_edit_text:
                if (hasFocus) {
                    verificationLayout.setBackgroundResource(R.drawable.ic_check_available_email_focused);
                } else {
                    verificationLayout.setBackgroundResource(R.drawable.ic_check_available_email_normal);
                }
                break;

            case R.id.pwd_edit_text:
                if (hasFocus) {
                    passwordEditText.setBackgroundResource(R.drawable.ic_check_available_email_focused);
                } else {
                    passwordEditText.setBackgroundResource(R.drawable.ic_check_available_email_normal);
                }
                break;

            case R.id.confirm_pwd_edit_text:
                if (hasFocus) {
                    confirmPasswordEditText.setBackgroundResource(R.drawable.ic_check_available_email_focused);
                } else {
                    confirmPasswordEditText.setBackgroundResource(R.drawable.ic_check_available_email_normal);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_email_button:
                // The label changes on every tap, before validation, so an invalid email still
                // turns it into "resend".
                sendEmailText.setText(R.string.resend);
                String email = emailEditText.getText().toString();
                // A true result stops the click before any waiting dialog or request.
                if (JsonUtils.validateEmail(email, emailEditText)) {
                    return;
                }

                JsonUtils.showWaitingDialog(activity);
                // The result arrives through the callback, which holds this fragment and calls its
                // result methods.
                ApiHelper.checkEmailExists(email, null, new CheckAvailableEmailStringCallback(this));
                break;

            case R.id.tip_layout:
                TipAnimator.showTip(tipImageView);
                break;

            case R.id.submit_button:
                // Example: with newEmail empty, the typed text is used; otherwise newEmail wins
                // even if the field differs.
                String lastEmail = TextUtils.isEmpty(newEmail) ? emailEditText.getText().toString() : newEmail;
                if (JsonUtils.validateEmail(lastEmail, emailEditText)) {
                    return;
                }

                String verificationCode = verificationCodeEditText.getText().toString();
                if (JsonUtils.validateVerificationCode(verificationCode, verificationCodeEditText)) {
                    return;
                }

                String password = passwordEditText.getText().toString();
                if (JsonUtils.checkPasswordDefault(password, passwordEditText)) {
                    return;
                }

                String confirmedPassword = confirmPasswordEditText.getText().toString();
                // A mismatch shakes the confirmation field, shows a toast and sends nothing.
                if (!password.equals(confirmedPassword)) {
                    ApiHelper.createShakeAnimator(confirmPasswordEditText).start();
                    showToast(R.string.inconsistent_passoword_entered_twice);
                    return;
                }

                JsonUtils.showWaitingDialog(activity);
                // The true flag and the four inputs go to ApiHelper.verifyRegister, and the result
                // comes back through CheckAvailableEmailVoidCallback.
                ApiHelper.verifyRegister(true, lastEmail, verificationCode, password, new CheckAvailableEmailVoidCallback(this));
                break;
        }
    }


    public final void showEmailSent() {
        runIfAlive(() -> {
            // Closes the waiting dialog opened by the send button.
            JsonUtils.dismissDialog();
            showToast(R.string.email_send_successfully);
        });
    }

    public final void showModifySuccess() {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            OkFragment fragment = new OkFragment();
            fragment.setMsgRes(R.string.modified_successfully);
            fragment.setTip(getString(R.string.new_email_s, newEmail));
            // Closing the success dialog also closes this fragment.
            fragment.setDismissListener(dialogFragment -> dismiss());
            fragment.showDialog(getFragmentManager());
        });
    }

    public final void showError(int errorCode, String errorMsg) {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            ApiRequest.postError(errorCode, errorMsg, null);
        });
    }

    /**
     * Same steps as showError: closes the waiting dialog and posts the error.
     */
    public final void showFailure(int errorCode, String errorMsg) {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            ApiRequest.postError(errorCode, errorMsg, null);
        });
    }

    /**
     * Static forwarders take the fragment explicitly and call the matching instance method.
     */
    public static void showErrorFor(CheckAvailableEmailFragment fragment, int errorCode, String errorMsg) {
        fragment.showError(errorCode, errorMsg);
    }

    public static void showFailureFor(CheckAvailableEmailFragment fragment, int errorCode, String errorMsg) {
        fragment.showFailure(errorCode, errorMsg);
    }

    public static void onModifySuccess(CheckAvailableEmailFragment fragment) {
        fragment.showModifySuccess();
    }
}
