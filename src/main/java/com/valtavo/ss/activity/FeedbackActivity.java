/*
 * Collects a problem report: the user picks one of six problem options, describes the issue,
 * chooses Wi-Fi or a mobile data generation, and enters country, line and email. Option buttons go
 * through onClick to selectOption, which marks the choice by leaving only that option's view
 * enabled. The submit branch gets the index back by scanning optionViews for the enabled view.
 * Submission checks the fields in a fixed order and stops at the first failure with a shake
 * animation and a message. It then either reports a cooldown failure to FeedbackCallback or sends
 * the report on a background thread while a loading dialog shows.
 */
package com.valtavo.ss.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.launcher.JsonUtils;
import app.ui.callbacks.FeedbackCallback;
import app.core.AppExecutors;
import app.core.ApiUrls;
import app.ads.interstitial.mopub.ApiHelper;
import app.core.prefs.CommonPrefs;
import app.core.AppUtils;
import app.vpn.base.widget.checkbox.CheckBoxListener;

import com.valtavo.ss.view.checkbox.CheckBox;
import com.valtavo.ss.view.selectorview.SelectorView;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FeedbackActivity extends BaseSwipeBackActivity implements View.OnClickListener, CheckBoxListener {

    /**
     * Picker for the mobile data generation. It is enabled only after the user checks the data
     * box, and its index becomes part of the sent netType.
     */
    public SelectorView dataSelectorView;
    public EditText descriptionEdit;
    public EditText countryEdit;
    public EditText lineEdit;
    public EditText emailEdit;
    public EditText sitesAppsListEdit;
    /**
     * The order of insertion in initViews gives the indices 0 to 5 that onClick passes to
     * selectOption and that are sent as optionIndex. The enabled flag, not a separate field,
     * records which option is chosen.
     */
    public List<View> optionViews = new LinkedList<>();
    public View netTypeLayout;
    public CheckBox wifiCheckBox;
    public CheckBox dataCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.feedback_activity;
    }

    /**
     * Only changes made by the user are acted on. Checking one box unchecks the other, and the
     * data selector is enabled only when data is chosen. Unchecking does nothing here, so both
     * boxes can end up unchecked, and submit rejects that.
     */
    @Override
    public void onCheckedChanged(CheckBox view, boolean isChecked, boolean byUser) {
        switch (view.getId()) {
            case R.id.wifi_check_box: {
                if (byUser) {
                    if (isChecked) {
                        dataCheckBox.setChecked(false);
                        dataSelectorView.setEnabled(false);
                    }
                }
                break;
            }

            case R.id.data_check_box: {
                if (byUser) {
                    if (isChecked) {
                        wifiCheckBox.setChecked(false);
                        dataSelectorView.setEnabled(true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Disables every option view and then re-enables just the one at index, so at most one is
     * enabled afterwards. Index 1 also shows the sites/apps field, which is the only option whose
     * text submit checks.
     */
    public final void selectOption(int index) {
        for (View view : optionViews) {
            view.setEnabled(false);
        }

        if (index == 1) {
            sitesAppsListEdit.setVisibility(View.VISIBLE);
        } else {
            sitesAppsListEdit.setVisibility(View.GONE);
        }

        // An out-of-range index such as the -1 used in initViews leaves every option disabled,
        // which means nothing is selected.
        if (index >= 0 && index < optionViews.size()) {
            View view = optionViews.get(index);
            view.setEnabled(true);
        }
    }

    @Override
    public void initViews() {
        View optionCanNotConnectButton = findViewById(R.id.option_can_not_connect_button);
        View optionCanNotConnectCheckBox = findViewById(R.id.option_can_not_connect_checkbox);

        View optionCanNotAccessAppsButton = findViewById(R.id.option_can_not_access_apps_button);
        View optionCanNotAccessAppsCheckBox = findViewById(R.id.option_can_not_access_apps_checkbox);

        View optionSpeedIsToSlowButton = findViewById(R.id.option_speed_is_to_slow_button);
        View optionSpeedIsToSlowCheckBox = findViewById(R.id.option_speed_is_to_slow_checkbox);

        View optionAutoDisconnectedButton = findViewById(R.id.option_auto_disconnected_button);
        View optionAutoDisconnectedCheckBox = findViewById(R.id.option_auto_disconnected_checkbox);

        View optionServerAreFullButton = findViewById(R.id.option_server_are_full_button);
        View optionServerAreFullCheckBox = findViewById(R.id.option_server_are_full_checkbox);

        View optionOtherButton = findViewById(R.id.option_other_button);
        View optionOtherCheckBox = findViewById(R.id.option_other_checkbox);
        setTitle(R.string.feedback);
        descriptionEdit = findViewById(R.id.description_edit_text);
        countryEdit = findViewById(R.id.country_edit_text);
        lineEdit = findViewById(R.id.line_edit_text);
        emailEdit = findViewById(R.id.email_edit_text);
        sitesAppsListEdit = findViewById(R.id.sits_apps_list_edit_text);
        View submitButton = findViewById(R.id.submit_button);
        wifiCheckBox = findViewById(R.id.wifi_check_box);
        dataCheckBox = findViewById(R.id.data_check_box);
        dataSelectorView = findViewById(R.id.data_selector_view);
        netTypeLayout = findViewById(R.id.net_type_layout);

        // The order of these adds must match the indices in onClick: can't connect is 0, apps is
        // 1, slow is 2, auto disconnected is 3, servers full is 4, and other is 5.
        optionCanNotConnectButton.setOnClickListener(this);
        optionViews.add(optionCanNotConnectCheckBox);

        optionCanNotAccessAppsButton.setOnClickListener(this);
        optionViews.add(optionCanNotAccessAppsCheckBox);

        optionSpeedIsToSlowButton.setOnClickListener(this);
        optionViews.add(optionSpeedIsToSlowCheckBox);

        optionAutoDisconnectedButton.setOnClickListener(this);
        optionViews.add(optionAutoDisconnectedCheckBox);

        optionServerAreFullButton.setOnClickListener(this);
        optionViews.add(optionServerAreFullCheckBox);

        optionOtherButton.setOnClickListener(this);
        optionViews.add(optionOtherCheckBox);

        submitButton.setOnClickListener(this);

        // Starts with no option chosen; since -1 is not 1, this also hides the sites/apps field.
        selectOption(-1);

        wifiCheckBox.setListener(this);
        dataCheckBox.setListener(this);
        // The generation picker stays disabled until the user checks mobile data.
        dataSelectorView.setEnabled(false);

        // Builds "2G", "3G", "4G" and "5G", so choice index i stands for generation i + 2. The
        // default index 2 is "4G".
        final List<String> dataSpeeds = new ArrayList<>();
        for (int i = 2; i < 6; ++i) {
            dataSpeeds.add(i + "G");
        }
        dataSelectorView.setChoiceList(dataSpeeds);
        dataSelectorView.setCurrentIndex(2);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.option_can_not_connect_button: {
                selectOption(0);
                break;
            }

            case R.id.option_can_not_access_apps_button: {
                selectOption(1);
                break;
            }

            case R.id.option_speed_is_to_slow_button: {
                selectOption(2);
                break;
            }

            case R.id.option_auto_disconnected_button: {
                selectOption(3);
                break;
            }

            case R.id.option_server_are_full_button: {
                selectOption(4);
                break;
            }

            case R.id.option_other_button: {
                selectOption(5);
                break;
            }

            case R.id.submit_button: {
                // If no view is enabled, the loop still ends with selectedIndex at size - 1. Only the
                // selectedView null check rejects that case.
                int selectedIndex = -1;
                View selectedView = null;
                for (View view : optionViews) {
                    ++selectedIndex;
                    if (view.isEnabled()) {
                        selectedView = view;
                        break;
                    }
                }
                // The null check is what separates a real choice from an empty scan. When it
                // fails, the else branch asks the user to choose something.
                if (selectedView != null && selectedIndex >= 0 && selectedIndex < optionViews.size()) {
                    // The field text is read for every option and passed to sendFeedback, but only
                    // option 1 checks it (it must have 1 to 200 characters).
                    String appsString = sitesAppsListEdit.getText().toString();
                    if (selectedIndex == 1) {
                        if (TextUtils.isEmpty(appsString)) {
                            ApiHelper.createShakeAnimator(sitesAppsListEdit).start();
                            showMessage(getString(R.string.please_enter_a_list_of_sites_or_apps_that_are_not_accessible));
                            return;
                        }
                        if (appsString.length() > 200) {
                            ApiHelper.createShakeAnimator(sitesAppsListEdit).start();
                            showMessageRes(R.string.feedback_input_word_too_many);
                            return;
                        }
                    }

                    // The description is not trimmed, unlike country and line, so text made only
                    // of spaces passes the empty check. It is limited to 500 characters.
                    final String description = descriptionEdit.getText().toString();
                    if (TextUtils.isEmpty(description)) {
                        ApiHelper.createShakeAnimator(descriptionEdit).start();
                        showMessageRes(R.string.write_description_tip);
                        return;
                    }
                    if (description.length() > 500) {
                        ApiHelper.createShakeAnimator(descriptionEdit).start();
                        showMessageRes(R.string.feedback_input_word_too_many);
                        return;
                    }

                    // Neither Wi-Fi nor mobile data has been chosen
                    if (wifiCheckBox.isUnchecked() && dataCheckBox.isUnchecked()) {
                        ApiHelper.createShakeAnimator(netTypeLayout).start();
                        showMessageRes(R.string.please_choose_a_wifi_or_data);
                        return;
                    }

                    // Country and line are trimmed before their empty check and 100-character
                    // limit. The trimmed values are the ones sent.
                    final String country = countryEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(country)) {
                        ApiHelper.createShakeAnimator(countryEdit).start();
                        showMessageRes(R.string.write_coutnry_tip);
                        return;
                    }

                    if (country.length() > 100) {
                        ApiHelper.createShakeAnimator(countryEdit).start();
                        showMessageRes(R.string.coutnry_too_many_tip);
                        return;
                    }

                    final String line = lineEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(line)) {
                        ApiHelper.createShakeAnimator(lineEdit).start();
                        showMessageRes(R.string.please_fill_in_the_content);
                        return;
                    }

                    if (line.length() > 100) {
                        ApiHelper.createShakeAnimator(lineEdit).start();
                        showMessageRes(R.string.you_filled_in_too_much_please_streamline);
                        return;
                    }

                    final String email = emailEdit.getText().toString();

                    if (TextUtils.isEmpty(email)) {
                        ApiHelper.createShakeAnimator(emailEdit).start();
                        showMessageRes(R.string.write_email_tip);
                        return;
                    }

                    // The email limit comes from a resource integer rather than a literal.
                    if (email.length() > getResources().getInteger(R.integer.max_length_email)) {
                        ApiHelper.createShakeAnimator(emailEdit).start();
                        showMessageRes(R.string.feedback_email_address_is_to_long);
                        return;
                    }

                    // Wi-Fi is sent as 1. Mobile data is sent as picker index + 2, so the default
                    // index 2 ("4G") gives 4, and 0 ("2G") gives 2.
                    final int netType = wifiCheckBox.isChecked() ? 1 : (dataSelectorView.getCurrentIndex() + 2);
                    final int optionIndex = selectedIndex;
                    final FeedbackCallback feedbackCallback = new FeedbackCallback(this);
                    // If the timestamp stored under "ad" is within 10 minutes of now, the report
                    // is refused through the callback with code 880002 and nothing is sent. A
                    // missing key reads as 0, which always passes.
                    if (System.currentTimeMillis() - CommonPrefs.getInstance().getLong("ad", 0L) < AppUtils.minutesToMillis(10)) {
                        feedbackCallback.onFailure(880002, ApiUrls.appContext.getString(R.string.just_gave_feedback));
                    } else {
                        // The network call runs on the shared background pool. Its outcome reaches
                        // the user through feedbackCallback.
                        AppExecutors.Holder.instance.getBackgroundPool().execute(() -> ApiHelper.sendFeedback(description, feedbackCallback, optionIndex, email, country, netType, line, appsString));
                    }
                    // The loading dialog is shown in both branches, after the send is queued or
                    // the cooldown failure has been reported.
                    JsonUtils.showLoadingDialog(this, R.string.waiting, true);
                } else {
                    showMessageRes(R.string.please_choose_something);
                }
                break;
            }
        }
    }

    /**
     * Logs the screen visit after the base activity has been created.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiHelper.logEvent("goto_feedback_activity");
    }

    /**
     * Hides the soft keyboard, using the description field's window token, before the activity
     * closes.
     */
    @Override
    public void finish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), 0);
        super.finish();
    }
}
