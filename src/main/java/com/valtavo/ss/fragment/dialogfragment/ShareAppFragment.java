/*
 * A share menu that logs an analytics event when it opens. Each button leads to its own sharing
 * route: Bluetooth sharing, a share dialog for other apps, or the invite web activity; the back
 * button closes the menu. Callers set the two listener fields before any click, and findInstance
 * finds an already added instance by its "share_app" tag.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.share.ShareTargetListener;
import app.core.AppUtils;
import app.core.ShareActionListener;
import app.ads.interstitial.mopub.ApiHelper;

import com.valtavo.ss.activity.ShareWebActivity;
import com.valtavo.ss.fragment.dialogfragment.sharefragment.ShareFragment;

import free.vpn.siavpn.R;

public class ShareAppFragment extends LastSwipeBackDialogFragment {

    public static ShareAppFragment findInstance(FragmentManager manager) {
        final Fragment fragment = manager.findFragmentByTag("share_app");
        // Returns null both when nothing has the tag and when the tagged fragment is of another
        // type.
        return fragment instanceof ShareAppFragment ? (ShareAppFragment) fragment : null;
    }

    @Override
    public String getTagName() {
        return "share_app";
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_app_fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                dismiss();
                break;
            case R.id.using_bluetooth_button:
                ApiHelper.logEvent("click_bluetooth_share");
                // shareListener and shareTargetListener are public fields the caller sets before any click. They
                // are passed on as they are and may be null.
                AppUtils.shareViaBluetooth(activity, getFragmentManager(), shareListener);
                break;
            case R.id.using_other_app_button:
                ApiHelper.logEvent("click_other_share");
                // The other-apps share dialog is built with a null argument and receives
                // shareTargetListener as set, possibly null, before it is shown on this fragment's
                // manager.
                ShareFragment fragment = AppUtils.createShareFragment(null);
                fragment.setListener(shareTargetListener);
                fragment.showDialog(getFragmentManager());
                break;
            case R.id.invite_button:
                // Invite opens an activity and leaves this dialog open.
                ShareWebActivity.start(activity);
                break;
        }
    }

    public void onShareStarted() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onShareFinished() {
    }

    @Override
    public boolean shouldFitStatusBar() {
        return true;
    }

    @Override
    public void initViews() {
        findViewSafe(R.id.using_bluetooth_button).setOnClickListener(this);
        findViewSafe(R.id.using_other_app_button).setOnClickListener(this);
        findViewSafe(R.id.invite_button).setOnClickListener(this);
        findViewSafe(R.id.back_button).setOnClickListener(this);

        ApiHelper.logEvent("goto_share_fragment");
    }

    public ShareTargetListener shareTargetListener;
    public ShareActionListener shareListener;
}
