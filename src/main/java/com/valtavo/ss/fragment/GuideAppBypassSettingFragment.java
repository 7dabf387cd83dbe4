/*
 * Guide overlay that points the user to the per-app VPN bypass settings. The settings button
 * notifies the listener and then dismisses. Whether the overlay can also be closed depends on
 * subscription state and the free-limit flag in CommonParams.
 */
package com.valtavo.ss.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data.config.CommonParams;
import app.api.model.SubscriptionPrefs;
import app.ads.interstitial.mopub.ApiHelper;
import app.core.AppUtils;

import free.vpn.siavpn.R;

public class GuideAppBypassSettingFragment extends BaseFragment {

    public BypassSettingListener listener;

    public void setListener(BypassSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.guide_app_bypass_setting_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_bypass_setting_button:
                if (listener != null) {
                    listener.onSettingClicked();
                }
                dismiss();
                break;
            case R.id.close_button:
                dismiss();
                break;
        }
    }
    @Override
    public void initViews() {
        View appBypassSettingButton = findView(R.id.app_bypass_setting_button);
        View closeButton = findView(R.id.close_button);
        TextView tipTextView = findView(R.id.tip_text_view);

        ApiHelper.logEvent("goto_setting_fragment");

        appBypassSettingButton.setOnClickListener(this);
        // The cast requires the parent layout to use margin layout params. The top margin is the
        // status bar height less 1 dp, converted to pixels.
        ViewGroup.MarginLayoutParams params  = (ViewGroup.MarginLayoutParams) appBypassSettingButton.getLayoutParams();
        params.topMargin = AppUtils.getStatusBarHeight() - AppUtils.dpToPx(1.0F);
        appBypassSettingButton.setLayoutParams(params);
        // Subscribers, or users without the free limit, get a close button and tap-anywhere
        // dismissal. Everyone else sees no close button, and only the settings button dismisses.
        if (SubscriptionPrefs.isSubscriptionActive() || !CommonParams.getInstance().appBypassCtrl.freeLimitEnabled) {
            closeButton.setOnClickListener(this);
            setDismissOnClick(rootView);
            tipTextView.setText(R.string.please_choose_apps_to_connect_vpn);
        } else {
            closeButton.setVisibility(View.GONE);
            tipTextView.setText(R.string.check_to_allow_vpn);
        }
    }

    public interface BypassSettingListener {
        void onSettingClicked();
    }
}
