package com.valtavo.ss.fragment;

import android.view.View;

import app.event.TimeoutEvent;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Upgrade prompt: the close button dismisses it, and the go button dismisses and then signals
 * other components through the default EventBus.
 */
public class GuideToProFragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.guide_upgrade_to_pro_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_button:
                // Dismisses first, then posts a TimeoutEvent through EventBus.getDefault().
                dismiss();
                EventBus.getDefault().post(new TimeoutEvent());
                break;
        }
    }

    @Override
    public void initViews() {
        View goButton = findView(R.id.go_button);
        // Only the close button is bound for dismissal; taps on the rest of the root do not
        // dismiss, unlike the update and system-time prompts.
        setDismissOnClickById(R.id.close_button);
        goButton.setOnClickListener(this);
    }
}
