/*
 * Login dialog base class. initViews binds the fields, loads saved credentials to prefill email
 * and password, and registers for events. A log-in click validates both fields, shows a waiting
 * dialog and sends a login request carrying the email and password as query parameters. Success
 * saves the pair, closes the dialog and starts order verification; errors close the waiting dialog
 * and post the error. Clicks on any other view go to the subclass through onOtherViewClick, and a
 * ConnectEvent closes the dialog.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import app.launcher.JsonUtils;
import app.data.StringPair;
import app.event.ConnectEvent;
import app.core.ApiUrls;
import app.vpn.core.util.LoginListener;
import app.core.LoginResultListener;
import app.core.CredentialHistory;
import app.net.http.ApiRequest;
import app.core.prefs.CommonPrefs;
import app.vpn.request.PurchaseVerifier;
import app.ads.interstitial.mopub.ApiHelper;
import app.vpn.base.widget.checkbox.CheckBoxListener;

import com.valtavo.ss.view.checkbox.CheckBox;

import okhttp3.HttpUrl;

import free.vpn.siavpn.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseLogInFragment extends LastSwipeBackDialogFragment
        implements View.OnFocusChangeListener, CheckBoxListener, TextWatcher{

    public EditText emailEditText;
    public View emailLayout;
    public EditText passwordEditText;
    public View passwordLayout;
    /**
     * Created in initViews; its keepHistory flag and history list drive prefilling and the
     * remember checkbox.
     */
    public CredentialHistory credentialStore;
    /**
     * Set before the dialog is shown; when non-empty it takes priority over the last saved
     * account.
     */
    public String presetEmail;

    @Override
    public int getLayoutId() {
        return R.layout.log_in_fragment;
    }

    @Override
    public String getTagName() {
        return "log_in";
    }

    public void setPresetEmail(String presetEmail) {
        this.presetEmail = presetEmail;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initViews() {
        emailEditText = findViewSafe(R.id.email_edit_text);
        emailLayout = findViewSafe(R.id.email_layout);
        passwordEditText = findViewSafe(R.id.password_edit_text);
        passwordLayout = findViewSafe(R.id.password_layout);
        View logInButton = findViewSafe(R.id.log_in_button);
        View signUpButton = findViewSafe(R.id.sign_up_button);
        AppCompatTextView privacyPolicyTextView = findViewSafe(R.id.privacy_policy_text_view);
        View forgetPasswordButton = findViewSafe(R.id.forgot_password_button);
        CheckBox rememberCheckBox = findViewSafe(R.id.remember_check_box);


        ApiHelper.logEvent("goto_login_fragment");
        bindCloseButtonById(R.id.close_button);
        // The footer string is parsed as HTML, and LinkMovementMethod makes its links respond to
        // taps.
        privacyPolicyTextView.setText(Html.fromHtml(getString(R.string.main_footer)));
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        logInButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);

        credentialStore = new CredentialHistory();
        rememberCheckBox.setListener(this);
        rememberCheckBox.setChecked(credentialStore.keepHistory);

        emailEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);

        emailEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);

        // With no preset and history kept, the last list entry fills both fields; for example,
        // history [(a,p1),(b,p2)] gives b and p2. An empty list fills nothing.
        if (TextUtils.isEmpty(presetEmail)) {
            if (credentialStore.keepHistory) {
                StringPair lastAccountPair;
                if (credentialStore.history.isEmpty()) {
                    lastAccountPair = null;
                } else {
                    List<StringPair> pairs = credentialStore.history;
                    lastAccountPair = pairs.get(pairs.size() - 1);
                }
                if (lastAccountPair != null) {
                    emailEditText.setText(lastAccountPair.first);
                    passwordEditText.setText(lastAccountPair.second);
                }
            }
        } else {
            emailEditText.setText(presetEmail);
            // The preset email is always shown, but its password is restored only when history is
            // kept.
            if (credentialStore.keepHistory) {
                credentialStore.restoreInput(presetEmail, passwordEditText);
            }
        }

        // Needed for onEventReceived to receive ConnectEvent; BaseDialogFragment.dismiss
        // unregisters.
        registerEventBus();
    }

    @Override
    public void configureWindow(@NonNull Window window) {
        // Shows the keyboard when the dialog opens and resizes the window so the fields stay
        // visible above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.log_in_button) {
            String email = emailEditText.getText().toString();
            // A true result from either check ends the click before any request is made.
            if (JsonUtils.validateEmail(email, emailLayout)) {
                return;
            }

            String password = passwordEditText.getText().toString();
            if (JsonUtils.validatePassword(password, passwordLayout, R.string.email_and_password_not_combination)) {
                return;
            }

            // Both listener outcomes close this waiting dialog: onSuccess directly and onError
            // through reportError.
            JsonUtils.showWaitingDialog(activity);

            LoginResultListener listener = new LoginResultListener() {
                @Override
                public void onSuccess() {
                    JsonUtils.dismissDialog();
                    credentialStore.addHistoryEntry(email, password);
                    dismiss();
                    // Runs after dismiss and uses the activity field cast to FragmentActivity.
                    PurchaseVerifier.verifyOrderWithRetry(null, null, 0, (FragmentActivity) activity);
                }

                @Override
                public void onError(int code, String msg) {
                    // The error is handled only while the fragment is alive, per runIfAlive.
                    runIfAlive(() -> reportError(code, msg));
                }

                private void reportError(int code, String msg) {
                    JsonUtils.dismissDialog();
                    ApiRequest.postError(code, msg, null);
                }
            };

            // With credentials already present, no request is sent; the error path runs at once
            // with code 880012.
            if (JsonUtils.hasCredentials()) {
                listener.onError(880012, "Already logged in.");
                return;
            }

            ApiHelper.logAnalyticsEvent("credit_log_in", new Bundle());

            ApiRequest request = new ApiRequest(ApiUrls.getUserUrl() + "/login");
            request.listener = new LoginListener(listener, email);
            // Each query parameter is added only when the request exposes a URL builder.
            HttpUrl.Builder emailUrl = request.url;
            if (emailUrl != null) {
                emailUrl.addQueryParameter("email", email);
            }
            HttpUrl.Builder passwordUrl = request.url;
            if (passwordUrl != null) {
                passwordUrl.addQueryParameter("password", password);
            }
            request.send(null);
        } else {
            onOtherViewClick(view);
        }
    }

    public abstract void onOtherViewClick(View view);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(ConnectEvent event) {
        dismiss();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.email_edit_text:
                break;

            case R.id.password_edit_text:
                // Fills in the saved password of the typed email each time the password field
                // gains focus; a successful login saves the pair.
                if (hasFocus) {
                    credentialStore.restoreForInput(emailEditText, passwordEditText);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume puts focus back on the email field.
        focusAndShowKeyboardDelayed(emailEditText);
    }

    @Override
    public void onCheckedChanged(CheckBox checkBox, boolean isChecked, boolean byUser) {
        if (checkBox.getId() == R.id.remember_check_box) {
            // Updates the in-memory flag and persists the choice in CommonPrefs under key "v".
            credentialStore.keepHistory = isChecked;
            CommonPrefs.getInstance().putBoolean("v", isChecked);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
