/*
 * Shows a full-width payment-choice panel at the bottom of the screen for one SubscriptionPlan and
 * reports the tapped choice to an ItemListener. The caller sets the plan and listener through
 * setGoods and setListener before showing it. onClick then passes that same plan to a different
 * listener method for each button and closes the dialog. configureWindow sizes the window, and
 * onCreateDialog pins it to the bottom and lets a tap outside cancel it.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.model.SubscriptionPlan;
import app.listener.ItemListener;
import app.ads.interstitial.mopub.ApiHelper;

import free.vpn.siavpn.R;

public class PaymentMethodFragment extends LastSwipeBackDialogFragment {
    public ItemListener listener;
    public SubscriptionPlan goods;

    @Override
    public boolean shouldFitStatusBar() {
        return false;
    }

    @Override
    public void configureWindow(@NonNull Window window) {
        // Full screen width with height following the layout. Together with the bottom gravity set
        // in onCreateDialog, this places the panel along the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public float getDimAmount() {
        return 0.2F;
    }

    public void setGoods(SubscriptionPlan goods) {
        this.goods = goods;
    }

    @Override
    public void onClick(View v) {
        // Each button maps to its own listener method: credit card to onUpdated, Google Pay to
        // onLoaded, PayPal to onRemoved. The listener is optional, and goods is passed as set,
        // possibly null. The dialog closes either way.
        switch (v.getId()) {
            case R.id.credit_card_button:
                if (listener != null) {
                    listener.onUpdated(goods);
                }
                dismiss();
                break;
            case R.id.google_pay_button:
                if (listener != null) {
                    listener.onLoaded(goods);
                }
                dismiss();
                break;
            case R.id.pay_pal_button:
                if (listener != null) {
                    listener.onRemoved(goods);
                }
                dismiss();
                break;
        }
    }

    @Override
    public String getTagName() {
        return "payment_method";
    }

    @Override
    public int getLayoutId() {
        return R.layout.payment_method_fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
        }
        return dialog;
    }

    @Override
    public void initViews() {
        View payPalButton = findViewSafe(R.id.pay_pal_button);
        View googlePayButton = findViewSafe(R.id.google_pay_button);
        View creditCardButton = findViewSafe(R.id.credit_card_button);

        ApiHelper.logEvent("goto_payment_method_fragment");

        // GONE hides the PayPal button and removes it from the layout, so it takes no taps while
        // hidden even though it still gets the click listener below.
        payPalButton.setVisibility(View.GONE);

        payPalButton.setOnClickListener(this);
        googlePayButton.setOnClickListener(this);
        creditCardButton.setOnClickListener(this);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
