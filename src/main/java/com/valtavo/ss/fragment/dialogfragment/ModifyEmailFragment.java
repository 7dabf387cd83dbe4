/*
 * Dialog for changing the account email. Send validates the new address and current password and
 * calls ApiHelper.checkEmailExists with both. Submit then sends the new email, old password and
 * code to ApiHelper.changePassword with the profile update URL and null for the new password. Each
 * request shows a waiting dialog, and the static notify methods forward to show methods that run
 * through runIfAlive and close it first. Success shows an OkFragment whose dismissal also closes
 * this dialog. Leaving with text in the password or new-email field asks for confirmation through
 * a SelectionFragment.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.launcher.JsonUtils;
import app.ui.callback.ModifyEmailRequestCallback;
import app.ui.callback.ModifyEmailStringCallback;
import app.core.ApiUrls;
import app.net.http.ApiRequest;
import app.ads.interstitial.mopub.ApiHelper;
import app.main.core.view.anim.TipAnimator;

import com.valtavo.ss.fragment.dialogfragment.selectionfragment.SelectionFragment;

import free.vpn.siavpn.R;

/**
 * 修改邮箱
 *
 * Dialog for changing the account email: send a code to the new address, then submit the code
 * with the current password.
 */
public class ModifyEmailFragment extends LastSwipeBackDialogFragment implements SelectionFragment.SelectionListener {
    public EditText originalPwdEditText;
    public EditText newEmailEditText;
    public EditText verificationCodeEditText;
    public ImageView tipImageView;

    public static void notifyEmailSent(ModifyEmailFragment fragment, String response) {
        fragment.showSendSuccess();
    }

    public static void notifyErrorDialog(ModifyEmailFragment fragment, int errorCode, String content) {
        fragment.showErrorDialog(errorCode, content);
    }

    public static void notifyModifiedEmail(ModifyEmailFragment fragment, String newEmail) {
        fragment.showModifiedEmailDialog(newEmail);
    }

    public static void notifyError(ModifyEmailFragment fragment, int errorCode, String content) {
        fragment.showError(errorCode, content);
    }


    @Override
    public boolean interceptBack() {
        // Only the password and new-email fields count as edits; text in the code field alone does
        // not trigger the prompt.
        boolean editedOldPwd = !TextUtils.isEmpty(originalPwdEditText.getText().toString());
        boolean editedNewEmail = !TextUtils.isEmpty(newEmailEditText.getText().toString());
        // Both empty: dismisses here and returns false. Otherwise shows the give-up prompt with
        // this as listener and returns true, so the dialog stays open.
        if (!editedOldPwd && !editedNewEmail) {
            dismiss();
        } else {
            SelectionFragment selectionFragment = new SelectionFragment();
            selectionFragment.setMessageRes(R.string.do_you_want_to_give_up_editing);
            selectionFragment.setListener(this);
            selectionFragment.showDialog(getFragmentManager());
            return true;
        }
        return false;
    }

    public final void showSendSuccess() {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            showToast(R.string.email_send_successfully);
        });
    }

    public final void showErrorDialog(int errorCode, String content) {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            ApiRequest.postError(errorCode, content, null);
        });
    }

    public final void showModifiedEmailDialog(String newEmail) {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            OkFragment okFragment = new OkFragment();
            okFragment.setMsgRes(R.string.modified_successfully);
            // Fills new_email_s with the address passed in, so the tip shows the email that was
            // submitted.
            okFragment.setTip(getString(R.string.new_email_s, newEmail));
            // Dismissing the OkFragment closes this dialog too, so the success message stays up
            // until the user closes it.
            okFragment.setDismissListener(dialog -> dismiss());
            okFragment.showDialog(getFragmentManager());
        });
    }

    public final void showError(int errorCode, String content) {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            ApiRequest.postError(errorCode, content, null);
        });
    }

    @Override
    public String getTagName() {
        return "modify_email";
    }

    @Override
    public int getLayoutId() {
        return R.layout.modify_email_frgment;
    }

    /**
     * Turns off fitting to the status bar in setupImmersionBar for this screen.
     */
    @Override
    public boolean shouldFitStatusBar() {
        return false;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initViews() {
        originalPwdEditText = findViewSafe(R.id.original_pwd_edit_text);
        newEmailEditText = findViewSafe(R.id.new_email_edit_text);
        View submitButton = findViewSafe(R.id.submit_button);
        View sendEmailButton = findViewSafe(R.id.send_email_button);
        verificationCodeEditText = findViewSafe(R.id.verification_code_edit_text);
        View tipButton = findViewSafe(R.id.tip_button);
        tipImageView = findViewSafe(R.id.tip_image_view);


        // The event is logged on every view setup, before any listener is wired.
        ApiHelper.logEvent("goto_modify_email_fragment");

        setupBackButton();
        // White back icon and title; either view missing from the layout is skipped.
        setBackAndTitleColor(Color.WHITE);
        setTitleRes(R.string.account_security);

        submitButton.setOnClickListener(this);
        sendEmailButton.setOnClickListener(this);
        tipButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        focusAndShowKeyboardDelayed(originalPwdEditText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_email_button:
                String newEmail = newEmailEditText.getText().toString();
                String pwd = originalPwdEditText.getText().toString();
                // The email is checked before the password, and each helper returns true on
                // rejection, so only the first problem is reported.
                if (JsonUtils.validateEmail(newEmail, newEmailEditText)) {
                    return;
                }

                if (JsonUtils.checkPasswordDefault(pwd, originalPwdEditText)) {
                    return;
                }
                JsonUtils.showWaitingDialog(activity);
                // Reached only when both checks pass; the callback is built around this fragment.
                ApiHelper.checkEmailExists(newEmail, pwd, new ModifyEmailStringCallback(this));
                break;
            case R.id.submit_button:
                String oldPwd = originalPwdEditText.getText().toString();
                newEmail = newEmailEditText.getText().toString();
                String code = verificationCodeEditText.getText().toString();
                // When lacksCredentials is true, the stored account is cleared and
                // identity_invalid is shown. The empty branches below stop with no further action
                // here, so a request goes out only if every check passes.
                if (JsonUtils.lacksCredentials()) {
                    JsonUtils.clearAccount();
                    showToast(R.string.identity_invalid);
                } else if (JsonUtils.checkPasswordDefault(oldPwd, originalPwdEditText)) {
                } else if (JsonUtils.validateEmail(newEmail, newEmailEditText)) {
                } else if (JsonUtils.validateVerificationCode(code, verificationCodeEditText)) {
                } else {
                    JsonUtils.showWaitingDialog(activity);
                    // The callback is also given newEmail, matching the address argument that
                    // notifyModifiedEmail takes.
                    ApiHelper.changePassword(newEmail, oldPwd, null, code, ApiUrls.getProfileUpdateUrl(), new ModifyEmailRequestCallback(this, newEmail));
                }
                break;
            case R.id.tip_button:
                // showTip is used here, while CheckVerificationCodeFragment uses toggleTip.
                TipAnimator.showTip(tipImageView);
                break;
        }
    }

    /**
     * Confirming the give-up prompt closes this dialog; cancelling it leaves the dialog open with
     * its text.
     */
    @Override
    public void onConfirm() {
        dismiss();
    }

    @Override
    public void onCancel() {

    }
}
