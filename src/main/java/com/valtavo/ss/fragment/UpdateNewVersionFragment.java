/*
 * Update prompt whose button opens this package's Play Store page. If that launch throws, it opens
 * fallbackUrl with a plain view intent instead. The prompt dismisses either way, and the close
 * button or a tap on its root also dismiss it.
 */
package com.valtavo.ss.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import free.vpn.siavpn.R;

public class UpdateNewVersionFragment extends BaseFragment {

    public String fallbackUrl;

    @Override
    public int getLayoutId() {
        return R.layout.update_new_version_fragment;
    }

    /**
     * Should be set before the update button can be tapped; the fallback is parsed outside the
     * inner try.
     */
    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_button: {
                Context context = activity;
                try {
                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Restricting the intent to the Play Store package makes the launch throw when
                    // that app is missing, which sends control to the fallback.
                    intent.setPackage("com.android.vending");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The Play Store could not be opened, so try the fallback link
                    Uri uri = Uri.parse(fallbackUrl);
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                dismiss();
                break;
            }
        }
    }

    @Override
    public void initViews() {
        View updateButton = findView(R.id.update_button);

        bindCloseButton();
        setDismissOnClick(rootView);
        updateButton.setOnClickListener(this);
    }
}
