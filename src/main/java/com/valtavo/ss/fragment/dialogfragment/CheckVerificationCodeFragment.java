/*
 * Dialog that finishes sign-up: the user enters the emailed verification code and a password
 * twice, and these are submitted with the email given through setEmail before the dialog is shown.
 * onClick routes the buttons. Sign-up and resend each show a waiting dialog and pass ApiHelper a
 * callback object built around this fragment. The static notify methods take the fragment and
 * forward to its show methods. Each show method runs through runIfAlive, so it acts on the UI
 * thread and only while the activity is present, and each first closes the waiting dialog.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.launcher.JsonUtils;
import app.event.ReloadEvent;
import app.ui.callback.CheckVerificationCodeStringCallback;
import app.ui.callback.CheckVerificationCodeVoidCallback;
import app.net.http.ApiRequest;
import app.ads.interstitial.mopub.ApiHelper;
import app.main.core.view.anim.TipAnimator;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.EventBus;

public class CheckVerificationCodeFragment extends LastSwipeBackDialogFragment {
    /**
     * Address used for both sign-up and resend; it stays null unless setEmail is called before the
     * buttons are used.
     */
    public String email;
    public EditText verificationCodeEditText;
    public EditText pwdEditText;
    public EditText confirmPwdEditText;
    public ImageView tipImageView;

    /**
     * Same steps as showError: close the waiting dialog, then pass the code and content to
     * ApiRequest.postError with a null third argument.
     */
    public final void showErrorDialog(int errorCode, String content) {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            ApiRequest.postError(errorCode, content, null);
        });
    }

    public final void showError(int errorCode, String content) {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            ApiRequest.postError(errorCode, content, null);
        });
    }

    public final void showResendSuccess() {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            showToast(R.string.email_resend_successfully);
        });
    }

    /**
     * The waiting dialog is closed and the toast shown before the ReloadEvent goes out, and
     * dismiss comes last, which also unregisters this fragment from EventBus.
     */
    public final void showRegistrationSuccess() {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            showToast(R.string.registration_success);
            EventBus.getDefault().post(new ReloadEvent());
            dismiss();
        });
    }

    @Override
    public String getTagName() {
        return "check_verification_code";
    }

    @Override
    public int getLayoutId() {
        return R.layout.check_verification_code_fragment;
    }

    @Override
    public void initViews() {
        // findViewSafe returns null when no layout was inflated; the listener wiring below relies
        // on these ids being present in the layout.
        verificationCodeEditText = findViewSafe(R.id.verification_code_edit_text);
        pwdEditText = findViewSafe(R.id.pwd_edit_text);
        confirmPwdEditText = findViewSafe(R.id.confirm_pwd_edit_text);
        View signUpButton = findViewSafe(R.id.sign_up_button);
        View resendEmailButton = findViewSafe(R.id.resend_email_button);
        View tipLayout = findViewSafe(R.id.tip_layout);
        tipImageView = findViewSafe(R.id.tip_image_view);

        setupBackButton();

        signUpButton.setOnClickListener(this);
        resendEmailButton.setOnClickListener(this);
        tipLayout.setOnClickListener(this);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up_button:
                // The checks run in order and the first failure returns early, so only one problem
                // is reported per tap.
                String email = this.email;
                String code = verificationCodeEditText.getText().toString();
                // Only emptiness is checked here: an empty code shakes the field and shows a
                // toast.
                if (TextUtils.isEmpty(code)) {
                    ApiHelper.createShakeAnimator(verificationCodeEditText).start();
                    showToast(R.string.please_entere_the_correct_verification_code_format);
                    return;
                }

                String pwd = pwdEditText.getText().toString();
                // A true result means the password was rejected, so the flow stops without sending
                // anything.
                if (JsonUtils.checkPasswordDefault(pwd, pwdEditText)) {
                    return;
                }

                // Compared with equals, so "abc" and "abc " count as different and the confirm
                // field shakes.
                if (!pwd.equals(confirmPwdEditText.getText().toString())) {
                    ApiHelper.createShakeAnimator(confirmPwdEditText).start();
                    showToast(R.string.inconsistent_passoword_entered_twice);
                    return;
                }

                JsonUtils.showWaitingDialog(activity);
                // Reached only when all three checks pass; the callback is built around this
                // fragment so the result can reach it.
                ApiHelper.verifyRegister(false, email, code, pwd, new CheckVerificationCodeVoidCallback(this));
                break;
            case R.id.resend_email_button:
                JsonUtils.showWaitingDialog(activity);
                // Resend reads no field and reuses the stored email as is.
                ApiHelper.sendRegisterCode(this.email, new CheckVerificationCodeStringCallback(this));
                break;
            case R.id.tip_layout:
                TipAnimator.toggleTip(tipImageView);
                break;
        }
    }

    /**
     * The response string is not used; only the resend toast is shown.
     */
    public static void notifyEmailSent(CheckVerificationCodeFragment fragment, String response) {
        fragment.showResendSuccess();
    }

    public static void notifyRegistrationSuccess(CheckVerificationCodeFragment fragment) {
        fragment.showRegistrationSuccess();
    }

    public static void notifyError(CheckVerificationCodeFragment fragment, int errorCode, String content) {
        fragment.showError(errorCode, content);
    }

    public static void notifyErrorDialog(CheckVerificationCodeFragment fragment, int errorCode, String content) {
        fragment.showErrorDialog(errorCode, content);
    }
}
