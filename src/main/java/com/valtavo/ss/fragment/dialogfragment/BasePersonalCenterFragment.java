/*
 * Account screen base class showing the user's email and the current plan card. Each resume calls
 * loadPersonalCenter, which shows a loading state and verifies the order. If a verification is
 * already running, it only redraws from saved data. refreshSubscription reads the saved
 * subscription and picks one state: the in-app card, the subscribe card (optionally with
 * unsubscribe), or a get-premium card when none is valid. Clicks and event-bus events reload data,
 * refresh the email, open a logout or unsubscribe dialog, or close the screen.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.launcher.JsonUtils;
import app.api.model.Subscription;
import app.event.ConnectEvent;
import app.event.DisconnectEvent;
import app.event.ReloadEvent;
import app.event.StartEvent;
import app.event.SubscriptionChangeEvent;
import app.ui.callback.PersonalCenterUnsubscribeListener;
import app.core.AppUtils;
import app.net.http.ApiRequest;
import app.core.prefs.CommonPrefs;
import app.vpn.request.PurchaseVerifier;
import app.ads.interstitial.mopub.ApiHelper;

import com.valtavo.ss.fragment.dialogfragment.selectionfragment.SelectionFragment;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePersonalCenterFragment extends LastSwipeBackDialogFragment {

    public TextView emailTextView;
    public View inAppCard;
    public TextView inAppName;
    public TextView inAppDueTime;
    public View subscribeCard;
    public TextView subscribeName;
    public TextView subscribeDueTime;
    /**
     * Null unless the saved subscription parses and has not expired; set only by
     * refreshSubscription.
     */
    public Subscription subscription;
    public View loadingLayout;
    public View loadFailedLayout;
    public TextView loadFailedText;
    public View unsubscribeBg;
    public ImageView subscribeBgImage;

    @Override
    public int getLayoutId() {
        return R.layout.personal_center_fragment;
    }

    @Override
    public String getTagName() {
        return "personal_center";
    }

    @Override
    public void initViews() {
        AppCompatImageView backImageView = findViewSafe(R.id.back_image_View);
        View rightButton = findViewSafe(R.id.right_button1);
        ImageView rightImageView = findViewSafe(R.id.right_image_view1);
        emailTextView = findViewSafe(R.id.email_text_view);
        inAppCard = findViewSafe(R.id.in_app_card_layout);
        inAppName = findViewSafe(R.id.in_app_name_text_view);
        inAppDueTime = findViewSafe(R.id.in_app_due_time_text_view);
        subscribeCard = findViewSafe(R.id.subscribe_card_layout);
        subscribeName = findViewSafe(R.id.subscribe_name_text_view);
        subscribeDueTime = findViewSafe(R.id.subscribe_due_time_text_view);
        View modifyEmailButton = findViewSafe(R.id.modify_email_button);
        View changePasswordButton = findViewSafe(R.id.change_password_button);
        Button retryButton = findViewSafe(R.id.retry_button);
        loadingLayout = findViewSafe(R.id.loading_layout);
        loadFailedLayout = findViewSafe(R.id.loaded_failed_layout);
        unsubscribeBg = findViewSafe(R.id.unsubscribe_button_bg);
        subscribeBgImage = findViewSafe(R.id.subscribe_bg_image_view);
        loadFailedText = findViewSafe(R.id.loaded_failed_text_view);

        ApiHelper.logEvent("goto_personal_center_fragment");

        backImageView.setSupportImageTintList(ColorStateList.valueOf(Color.WHITE));
        setupBackButton();

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightImageView.setImageResource(R.drawable.ic_personal_center_log_out_icon);

        // Shows the value from JsonUtils.getStoredKey; a DisconnectEvent later rewrites it the
        // same way.
        emailTextView.setText(JsonUtils.getStoredKey());

        modifyEmailButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        unsubscribeBg.setOnClickListener(this);

        // Cards keep a 320:140 aspect ratio across the screen width minus 20dp.
        ViewGroup.LayoutParams params = inAppCard.getLayoutParams();
        // Example: width 1080px with 20dp equal to 60px gives (1080 - 60) / 320 * 140 = 446.25,
        // rounded to 446.
        int height = Math.round((AppUtils.getScreenWidth() - AppUtils.dpToPx(20.0F)) / 320.0F * 140.0F);
        params.height = height;
        inAppCard.setLayoutParams(params);


        // The subscribe card reuses the same computed height, so both cards match.
        params = subscribeCard.getLayoutParams();
        params.height = height;
        subscribeCard.setLayoutParams(params);
        subscribeCard.setOnClickListener(this);

        // Needed for the four onEventReceived handlers below to be called.
        registerEventBus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry_button:
                loadPersonalCenter();
                break;

            case R.id.right_button1:
                JsonUtils.showLogoutDialog(activity);
                break;

            case R.id.unsubscribe_button_bg:
                // The confirmation dialog's listener holds this fragment, so the unsubscribe
                // result can reach it.
                SelectionFragment fragment = new SelectionFragment();
                fragment.setTitleRes(R.string.unsubscribe);
                fragment.setMessageRes(R.string.will_not_automatically_renew_next_month);
                fragment.setListener(new PersonalCenterUnsubscribeListener(this));
                fragment.showDialog(getFragmentManager());
                break;

            case R.id.subscribe_card_layout:
                // Posts a reload for other subscribers; this card is clickable only in the
                // get-premium state.
                EventBus.getDefault().post(new ReloadEvent());
                break;

            default:
                onOtherViewClick(view);
                break;
        }
    }

    public abstract void onOtherViewClick(View view);


    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded on every resume, not only the first.
        loadPersonalCenter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(StartEvent event) {
        // The only handler that redraws the plan cards after a load.
        refreshSubscription();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(DisconnectEvent event) {
        emailTextView.setText(JsonUtils.getStoredKey());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(SubscriptionChangeEvent event) {
        loadPersonalCenter();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(ConnectEvent event) {
        dismiss();
    }

    public final void refreshSubscription() {
        // The stored value is base64-decoded and then parsed as Subscription JSON.
        String savedSubscriptionJson = CommonPrefs.getAppVersion();
        savedSubscriptionJson = JsonUtils.decodeBase64(savedSubscriptionJson);
        // Cleared first, so a parse failure or an expired plan leaves the field null.
        subscription = null;
        Subscription remoteSubscription = JsonUtils.parseJson(savedSubscriptionJson, Subscription.class);
        // Missing or expired, for example an expire time one second before now, gives the
        // get-premium state with no unsubscribe button.
        if (remoteSubscription == null || remoteSubscription.getExpireTimeMillis() < System.currentTimeMillis()) {
            inAppCard.setVisibility(View.GONE);
            subscribeCard.setVisibility(View.VISIBLE);
            subscribeBgImage.setImageResource(R.drawable.ic_personal_center_subscribe_disable);
            subscribeName.setText(R.string.get_premium);
            subscribeDueTime.setText(null);
            unsubscribeBg.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) subscribeCard.getLayoutParams();
            // Both subscribe-card branches reset the top margin to zero.
            params.topMargin = 0;
            subscribeCard.setLayoutParams(params);
            subscribeCard.setClickable(true);
        } else {
            subscription = remoteSubscription;
            // orderType 1 shows only the in-app card; the subscribe card is hidden and made
            // non-clickable.
            if (subscription.orderType == 1) {
                inAppCard.setVisibility(View.VISIBLE);
                inAppCard.setBackgroundResource(R.drawable.ic_personal_center_in_app_enabled);
                inAppName.setText(subscription.name);
                inAppDueTime.setText(subscription.getExpiryDateText());
                subscribeCard.setVisibility(View.GONE);
                subscribeCard.setClickable(false);
            } else {
                inAppCard.setVisibility(View.GONE);
                subscribeCard.setVisibility(View.VISIBLE);
                subscribeBgImage.setImageResource(R.drawable.ic_personal_center_subscribe_enable);
                subscribeName.setText(subscription.name);
                subscribeDueTime.setText(subscription.getExpiryDateText());
                // The unsubscribe button appears only when source is 4.
                if (subscription.source == 4) {
                    unsubscribeBg.setVisibility(View.VISIBLE);
                } else {
                    unsubscribeBg.setVisibility(View.GONE);
                }
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) subscribeCard.getLayoutParams();
                params.topMargin = 0;
                subscribeCard.setLayoutParams(params);
                subscribeCard.setClickable(false);
            }
        }
    }

    @Override
    public boolean shouldFitStatusBar() {
        return false;
    }

    public final void loadPersonalCenter() {
        // While a verification is running, no second request is made; the screen is redrawn from
        // saved data and the loading layout is left as it is.
        if (PurchaseVerifier.inProgress.get()) {
            refreshSubscription();
            return;
        }

        // Hides both cards and the failure layout; on success only the loading state is cleared,
        // and the cards reappear when refreshSubscription runs.
        inAppCard.setVisibility(View.GONE);
        subscribeCard.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadFailedLayout.setVisibility(View.GONE);

        PurchaseVerifier.verifyOrder(null, null, 0, new PurchaseVerifier.OrderCallback() {
            @Override
            public void onSuccess() {
                onLoadSuccess(BasePersonalCenterFragment.this);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The handler passed to postError puts the message in the failure layout, where
                // the retry button calls loadPersonalCenter again, and returns true.
                ApiRequest.postError(errorCode, errorMsg, (code, msg) -> {
                    showLoadFailed(msg);
                    return true;
                });
            }
        });
    }

    /**
     * Static forwarder that takes the fragment explicitly; showLoadFailedFor and showErrorFor do
     * the same.
     */
    public static void onLoadSuccess(BasePersonalCenterFragment fragment) {
        fragment.hideLoadingState();
    }

    public final void hideLoadingState() {
        // Wrapped in runIfAlive so a late callback does not touch views after the fragment's
        // activity is gone.
        runIfAlive(() -> {
            loadingLayout.setVisibility(View.GONE);
            loadFailedLayout.setVisibility(View.GONE);
        });
    }

    public static void showLoadFailedFor(BasePersonalCenterFragment fragment, String msg) {
        fragment.showLoadFailed(msg);
    }

    public static void showErrorFor(BasePersonalCenterFragment fragment, int errorCode, String errorMsg) {
        fragment.showError(errorCode, errorMsg);
    }

    public final void showLoadFailed(String msg) {
        runIfAlive(() -> {
            loadingLayout.setVisibility(View.GONE);
            loadFailedLayout.setVisibility(View.VISIBLE);
            loadFailedText.setText(msg);
        });
    }

    /**
     * Closes the shared waiting dialog and posts the error without changing the loading or failure
     * layouts.
     */
    public final void showError(int errorCode, String errorMsg) {
        runIfAlive(() -> {
            JsonUtils.dismissDialog();
            ApiRequest.postError(errorCode, errorMsg, null);
        });
    }
}
