package com.valtavo.ss.fragment;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import free.vpn.siavpn.R;

/**
 * Asks the user to fix the device clock. The action button opens the system date settings and then
 * dismisses, while the close button or a tap on the root just dismisses.
 */
public class VerifySystemTimeFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.verify_systme_time_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button:
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                startActivity(intent);
                dismiss();
                break;
        }
    }

    @Override
    public void initViews() {
        View button = findView(R.id.action_button);
        bindCloseButton();
        setDismissOnClick(rootView);
        button.setOnClickListener(this);
    }
}
