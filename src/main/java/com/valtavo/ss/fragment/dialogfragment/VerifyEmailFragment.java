/*
 * Handles the step after a code request for one email, offering continue, resend and change-email
 * actions. fromRegistration must be set before the dialog shows. It decides both whether
 * button_layout is visible and where continue leads: to code checking after sign-up, and otherwise
 * to log-in after stored prefs are updated.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.view.View;

import app.data.StringPair;
import app.ui.callback.VerifyEmailCallback;
import app.core.StringPairListToken;
import app.core.prefs.CommonPrefs;
import app.ads.interstitial.mopub.ApiHelper;
import app.launcher.JsonUtils;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.List;

public class VerifyEmailFragment extends LastSwipeBackDialogFragment {
    public String email;
    public boolean fromRegistration = false;

    @Override
    public String getTagName() {
        return "verify_email";
    }

    @Override
    public int getLayoutId() {
        return R.layout.verify_email_fragment;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFromRegistration(boolean fromRegistration) {
        this.fromRegistration = fromRegistration;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_email_button: {
                // The forget-password dialog opens with the current email filled in, and then this
                // dialog closes.
                ForgetPasswordFragment fragment = new ForgetPasswordFragment();
                fragment.setEmail(email);
                fragment.showDialog(getFragmentManager());
                dismiss();
                break;
            }
            case R.id.continue_button: {
                if (fromRegistration) {
                    CheckVerificationCodeFragment fragment = new CheckVerificationCodeFragment();
                    fragment.setEmail(email);
                    fragment.showDialog(getFragmentManager());
                } else {
                    // Key "w" holds a Base64-encoded JSON list of StringPair; a null parse starts
                    // with an empty list.
                    final String json = JsonUtils.decodeBase64(CommonPrefs.getInstance()
                            .getString("w", null));

                    List<StringPair> pairs = JsonUtils.parseJsonType(json, new StringPairListToken().getType());

                    if (pairs == null) {
                        pairs = new ArrayList<>();
                    }

                    // The "v" flag is set to true on each pass through this path, before the list
                    // is rewritten.
                    CommonPrefs.getInstance().putBoolean("v", true);

                    // List.remove drops only the first element equal to new StringPair(email)
                    // under StringPair's equals. The list is re-encoded and stored even if nothing
                    // matched.
                    pairs.remove(new StringPair(email));

                    CommonPrefs.getInstance().putEncodedString("w",
                            JsonUtils.toJson(pairs));

                    LogInFragment fragment = new LogInFragment();
                    fragment.setPresetEmail(email);
                    fragment.showDialog(getFragmentManager());
                }
                // Both continue paths close this dialog after opening the next one.
                dismiss();
                break;
            }
            case R.id.resend_email_button: {
                JsonUtils.showWaitingDialog(activity);
                // Resend repeats the forget-password request that opened this dialog.
                ApiHelper.sendForgetPasswordCode(email, new VerifyEmailCallback(this));
                break;
            }
        }
    }

    @Override
    public void initViews() {
        View continueButton = findViewSafe(R.id.continue_button);
        View resendEmailButton = findViewSafe(R.id.resend_email_button);
        View changeEmailButton = findViewSafe(R.id.change_email_button);

        View buttonLayout = findViewSafe(R.id.button_layout);

        bindCloseButtonById(R.id.close_button);

        continueButton.setOnClickListener(this);
        resendEmailButton.setOnClickListener(this);
        changeEmailButton.setOnClickListener(this);

        // Visibility is decided once, when the views are built, so a later change to
        // fromRegistration does not affect it.
        if (fromRegistration) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }
}
