/*
 * Adds two account actions to the personal center screen: the modify-email and change-password
 * buttons each open a new dialog on this fragment's FragmentManager, and other view ids are
 * ignored.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.view.View;

import free.vpn.siavpn.R;

public class PersonalCenterFragment extends BasePersonalCenterFragment {
    @Override
    public void onOtherViewClick(View v) {
        switch (v.getId()) {
            case R.id.modify_email_button: {
                new ModifyEmailFragment().showDialog(getFragmentManager());
                break;
            }
            case R.id.change_password_button: {
                new ModifyPasswordFragment().showDialog(getFragmentManager());
                break;
            }
        }
    }
}
