/*
 * Transparent dialog that prompts the user to upgrade. The close button just dismisses it. The go
 * button dismisses it and then posts a TimeoutEvent on the default EventBus for any subscriber.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.view.View;

import app.event.TimeoutEvent;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.EventBus;

public class GuideToProDialogFragment extends BaseDialogFragment {
    @Override
    public String getFragmentTag() {
        return "guide_to_pro";
    }

    @Override
    public int getLayoutId() {
        return R.layout.guide_upgrade_to_pro_fragment;
    }

    @Override
    public boolean isTransparentBackground() {
        return true;
    }

    @Override
    public void onViewInflated() {
        View goButton = findView(R.id.go_button);
        setDismissOnClickById(R.id.close_button);
        goButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_button:
                // Dismissed before the event is posted; clicks on any other id fall through the
                // switch with no effect.
                dismiss();
                EventBus.getDefault().post(new TimeoutEvent());
                break;
        }
    }
}
