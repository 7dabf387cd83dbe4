/*
 * Dialog for changing the password: the user types the current password and the new one twice.
 * Submit sends the old and new passwords to ApiHelper.changePassword with the profile update URL
 * and null email and code. onClick validates with a chain in which only the first failing check
 * reports. The static notify methods forward results to show methods run through runIfAlive.
 * Success shows an OkFragment whose dismissal also closes this dialog, and backing out with text
 * in the old or new password field asks for confirmation first.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.launcher.JsonUtils;
import app.ui.callback.ModifyPasswordRequestCallback;
import app.core.ApiUrls;
import app.net.http.ApiRequest;
import app.ads.interstitial.mopub.ApiHelper;

import com.valtavo.ss.fragment.dialogfragment.selectionfragment.SelectionFragment;

import free.vpn.siavpn.R;

/**
 * 修改密码
 *
 * Dialog for changing the password, checked against the current password.
 */
public class ModifyPasswordFragment extends LastSwipeBackDialogFragment implements SelectionFragment.SelectionListener {
    public EditText originalPwdEditText;
    public EditText newPwdEditText;
    public EditText repeatPwdEditText;

    public static void notifyModifySuccess(ModifyPasswordFragment fragment) {
        fragment.showModifySuccess();
    }

    public static void notifyError(ModifyPasswordFragment fragment, int errorCode, String content) {
        fragment.showError(errorCode, content);
    }

    @Override
    public boolean interceptBack() {
        // The repeat field is not considered; text in it alone lets the dialog close without a
        // prompt.
        boolean editedOldPwd = !TextUtils.isEmpty(originalPwdEditText.getText().toString());
        boolean editedNewPwd = !TextUtils.isEmpty(newPwdEditText.getText().toString());
        // Both empty: dismisses here and returns false; otherwise shows the give-up prompt and
        // returns true to keep the dialog open.
        if (!editedOldPwd && !editedNewPwd) {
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

    public final void showModifySuccess() {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            OkFragment okFragment = new OkFragment();
            okFragment.setMsgRes(R.string.modified_successfully);
            // Dismissing the OkFragment also closes this dialog, after the user has seen the
            // message.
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
        return R.layout.modify_password_frgment;
    }

    @Override
    public boolean shouldFitStatusBar() {
        return false;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initViews() {
        originalPwdEditText = findViewSafe(R.id.original_pwd_edit_text);
        newPwdEditText = findViewSafe(R.id.new_pwd_edit_text);
        repeatPwdEditText = findViewSafe(R.id.repeat_pwd_edit_text);
        View submitButton = findViewSafe(R.id.submit_button);

        ApiHelper.logEvent("goto_modify_pwd_fragment");

        setupBackButton();
        setBackAndTitleColor(Color.WHITE);
        setTitleRes(R.string.account_security);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        focusAndShowKeyboardDelayed(originalPwdEditText);
    }

    @Override
    public void onClick(View v) {
        // Submit is the only clickable view wired here; any other id is ignored.
        if (v.getId() != R.id.submit_button) {
            return;
        }
        String oldPwd = originalPwdEditText.getText().toString();
        String newPwd = newPwdEditText.getText().toString();
        String repeatPwd = repeatPwdEditText.getText().toString();
        // Checks in order, first failure wins. Example: old "abc123" and new "abc123" stop at
        // different_new_pwd before the strength check; new "x9y8z7" with repeat "x9y8z6" stops at
        // twice_new_pwd_inconsistent if checkPasswordDefault accepted it.
        if (JsonUtils.lacksCredentials()) {
            JsonUtils.clearAccount();
            showToast(R.string.identity_invalid);
        } else if (TextUtils.isEmpty(newPwd)) {
            showToast(R.string.please_enter_a_new_pwd);
        } else if (oldPwd.equals(newPwd)) {
            showToast(R.string.different_new_pwd);
        } else if (JsonUtils.checkPasswordDefault(newPwd, newPwdEditText)) {
        } else if (!newPwd.equals(repeatPwd)) {
            showToast(R.string.twice_new_pwd_inconsistent);
        } else {
            JsonUtils.showWaitingDialog(activity);
            // Email and code are passed as null, the reverse of the email change, which passes a
            // null new password.
            ApiHelper.changePassword(null, oldPwd, newPwd, null, ApiUrls.getProfileUpdateUrl(), new ModifyPasswordRequestCallback(this));
        }
    }

    /**
     * Confirming the give-up prompt closes this dialog; cancelling keeps it open with its text.
     */
    @Override
    public void onConfirm() {
        dismiss();
    }

    @Override
    public void onCancel() {

    }
}
