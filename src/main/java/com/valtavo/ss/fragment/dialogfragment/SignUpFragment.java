/*
 * Collects an email for registration, requests a registration code through ApiHelper, and opens
 * email verification when the request succeeds. SignUpCallback routes the result back through the
 * static onRegisterCodeSent and onRegisterCodeFailed, which update the UI only while the fragment
 * is alive. The fragment can also switch to the log-in dialog, and it subscribes to the event bus
 * so any ConnectEvent closes it.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.event.ConnectEvent;
import app.ui.callback.SignUpCallback;
import app.net.http.ApiRequest;
import app.ads.interstitial.mopub.ApiHelper;
import app.launcher.JsonUtils;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignUpFragment extends LastSwipeBackDialogFragment implements View.OnFocusChangeListener {
    public EditText emailEditText;
    public View emailLayout;
    public String email;

    @Override
    public void configureWindow(@NonNull Window window) {
        // Keeps the keyboard shown on open and resizes the window to fit above it, so the email
        // field and buttons stay reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public String getTagName() {
        return "log_in_email";
    }

    @Override
    public int getLayoutId() {
        return R.layout.sign_up_fragment;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button: {
                String email = emailEditText.getText().toString();
                // The waiting dialog and the code request go out only when validateEmail returns
                // false for the typed text, which is checked together with emailLayout.
                // showErrorMessage or showVerifyEmail later closes the waiting dialog.
                if (!JsonUtils.validateEmail(email, emailLayout)) {
                    JsonUtils.showWaitingDialog(activity);
                    ApiHelper.sendRegisterCode(email, new SignUpCallback(SignUpFragment.this));
                }
                break;
            }
            case R.id.sign_in_button: {
                LogInFragment fragment = new LogInFragment();
                // The typed text is passed on as is, even if empty, and this dialog closes after
                // the log-in dialog is shown.
                fragment.setPresetEmail(emailEditText.getText().toString());
                fragment.showDialog(getFragmentManager());
                dismiss();
                break;
            }
        }
    }

    /**
     * Runs on the main thread for any ConnectEvent while registered; registration happens at the
     * end of initViews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(ConnectEvent event) {
        dismiss();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.email_edit_text: {
                if (hasFocus) {
                    emailLayout.setBackgroundResource(R.drawable.ic_log_in_edit_text_bg_focused);
                } else {
                    emailLayout.setBackgroundResource(R.drawable.ic_log_in_edit_text_bg_normal);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and keyboard are requested on every resume, not only the first.
        focusAndShowKeyboardDelayed(emailEditText);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initViews() {
        emailEditText = findViewSafe(R.id.email_edit_text);
        emailLayout = findViewSafe(R.id.email_layout);
        View confirmButton = findViewSafe(R.id.confirm_button);
        View signInButton = findViewSafe(R.id.sign_in_button);
        final TextView privacyPolicyTextView = findViewSafe(R.id.privacy_policy_text_view);

        ApiHelper.logEvent("goto_sign_up_fragment");

        bindCloseButtonById(R.id.close_button);

        // The footer string is parsed as HTML, and LinkMovementMethod makes its links tappable.
        privacyPolicyTextView.setText(Html.fromHtml(getString(R.string.main_footer)));
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        confirmButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        emailEditText.setOnFocusChangeListener(this);

        // A value from setEmail reaches the field only if it is set before the views are built.
        if (!TextUtils.isEmpty(email)) {
            emailEditText.setText(email);
        }

        registerEventBus();
    }

    public static void onRegisterCodeSent(SignUpFragment fragment, String email) {
        fragment.showVerifyEmail(email);
    }

    public static void onRegisterCodeFailed(SignUpFragment fragment, int errorCode, String message) {
        fragment.showErrorMessage(errorCode, message);
    }

    public final void showErrorMessage(final int errorCode, final String message) {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            ApiRequest.postError(errorCode, message, null);
        });
    }

    /**
     * Opens verification in registration mode, which sends its continue button to code checking;
     * this dialog itself stays open.
     */
    public final void showVerifyEmail(final String email) {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            VerifyEmailFragment fragment = new VerifyEmailFragment();
            fragment.setEmail(email);
            fragment.setFromRegistration(true);
            fragment.showDialog(getFragmentManager());
        });
    }
}
