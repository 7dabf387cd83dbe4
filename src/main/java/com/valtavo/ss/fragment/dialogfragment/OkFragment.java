/*
 * Message dialog with a main message and an optional tip; a tap anywhere on its content closes it.
 * The setters may be called before or after the views exist. They keep the text in fields and also
 * update views that are already found, and onViewInflated copies the stored values into the views.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.core.ApiUrls;

import free.vpn.siavpn.R;

public class OkFragment extends BaseDialogFragment {
    public String msg;
    public String tip;
    public TextView msgTextView, tipTextView;

    @Override
    public String getFragmentTag() {
        return "successfully_modified";
    }

    @Override
    public int getLayoutId() {
        return R.layout.ok_fragment;
    }

    /**
     * Stored even when the view does not exist yet, so onViewInflated can apply it later.
     */
    public void setTip(String tip) {
        if (tipTextView != null) {
            tipTextView.setText(tip);
        }
        this.tip = tip;
    }

    /**
     * A 0 id clears both the view and the stored message; otherwise the string is resolved through
     * ApiUrls.appContext and kept until inflation.
     */
    public void setMsgRes(@StringRes int id) {
        if (id == 0) {
            if (msgTextView != null) {
                msgTextView.setText(null);
            }
            msg = null;
        } else {
            if (msgTextView != null) {
                msgTextView.setText(id);
            }
            msg = ApiUrls.appContext.getString(id);
        }
    }

    /**
     * Same pattern as setMsgRes but for the tip: 0 clears it, any other id resolves and stores the
     * string.
     */
    public void setTipRes(@StringRes int id) {
        if (id == 0) {
            if (tipTextView != null) {
                tipTextView.setText(null);
            }
            tip = null;
        } else {
            if (tipTextView != null) {
                tipTextView.setText(id);
            }
            tip = ApiUrls.appContext.getString(id);
        }
    }

    @Override
    public boolean isTransparentBackground() {
        return true;
    }

    @Override
    public boolean shouldUseBaseStyle() {
        return true;
    }

    @Override
    public boolean isStatusBarFitted() {
        return false;
    }

    @Override
    public void onViewInflated() {
        msgTextView = findView(R.id.msg_text_view);
        tipTextView = findView(R.id.tip_text_view);

        // The whole content area dismisses on click, which is why onClick below has nothing to do.
        setDismissOnClick(contentView);
        msgTextView.setText(msg);
        tipTextView.setText(tip);
    }

    @Override
    public void onClick(View v) {
    }
}
