/*
 * Shows a dialog with a title bar and a ViewPager of LocationViewPagerFragment pages, whose number
 * and list types depend on the status-bar mode. Button taps and events from the default EventBus
 * are forwarded to a LocationChoiceListener. The right button opens the diamond purchase, the try
 * button subscribes, and a SubscriptionStateEvent applies a country. The fragment registers with
 * the bus in onCreate and unregisters in onDestroy, where it also clears the host activity's
 * reference reached through the listener. A FlagEvent decides whether the try button is shown, and
 * findFragment looks the dialog up by the same "location" tag that getTagName returns.
 */
package com.valtavo.ss.fragment.dialogfragment.serverlocation;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.core.AppUtils;
import app.ads.interstitial.mopub.ApiHelper;
import app.core.prefs.CommonPrefs;
import app.event.FlagEvent;
import app.event.SubscriptionStateEvent;
import app.ui.callbacks.CountryCallback;
import app.ui.location.LocationChoiceListener;
import app.ui.location.LocationPagerAdapter;
import app.view.magicindicator.navigator.TitleNavigator;

import com.valtavo.ss.fragment.dialogfragment.LastSwipeBackDialogFragment;
import com.valtavo.ss.utils.ui.TabPagerAdapter;
import com.valtavo.ss.view.magicindicator.MagicIndicator;

import free.vpn.siavpn.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocationFragment extends LastSwipeBackDialogFragment implements View.OnClickListener {

    /**
     * Returns null when no fragment holds the tag, or when the fragment holding it is of another
     * class.
     */
    @Nullable
    public static LocationFragment findFragment(@NonNull FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("location");
        if (fragment instanceof LocationFragment) {
            return (LocationFragment) fragment;
        }
        return null;
    }

    public MagicIndicator magicIndicator;
    public ViewPager viewPager;
    public View tryFreeButton;
    public LocationChoiceListener locationChoiceListener;

    public void setLocationChoiceListener(LocationChoiceListener locationChoiceListener) {
        this.locationChoiceListener = locationChoiceListener;
    }

    @Override
    public String getTagName() {
        return "location";
    }

    @Override
    public boolean shouldFitStatusBar() {
        return true;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.country_dialog;
    }

    /**
     * The back button always dismisses. With a null listener, the right and try buttons do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                dismiss();
                break;
            case R.id.right_button1:
                if (locationChoiceListener != null) {
                    locationChoiceListener.openDiamondPurchase();
                }
                break;
            case R.id.try_vpn_free_button:
                if (locationChoiceListener != null) {
                    locationChoiceListener.subscribe();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events keep arriving for as long as the
        // fragment lives, not just while its view exists.
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also clears the host activity's locationFragment so it no longer points at this
        // fragment.
        EventBus.getDefault().unregister(this);
        // The cast requires the listener to be a CountryCallback; any other LocationChoiceListener
        // throws ClassCastException here.
        if (locationChoiceListener != null) {
            ((CountryCallback) locationChoiceListener).activity.locationFragment = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the "x" flag in CommonPrefs each time the view is created.
        CommonPrefs.getInstance().putBoolean("x", true);
    }

    @Override
    public void initViews() {
        View backButton = findViewSafe(R.id.back_button);
        TextView titleTextView = findViewSafe(R.id.title_text_view);
        tryFreeButton = findViewSafe(R.id.try_vpn_free_button);
        magicIndicator = findViewSafe(R.id.magic_indicator);
        viewPager = findViewSafe(R.id.view_pager);
        ImageView rightImageView1 = findViewSafe(R.id.right_image_view1);
        View rightButton1 = findViewSafe(R.id.right_button1);

        ApiHelper.logEvent("goto_country_fragment");
        backButton.setOnClickListener(this);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(R.string.server_location);
        rightImageView1.setImageResource(R.drawable.ic_country_dialog_subscribe);
        // The right button is shown only when the status bar is fitted and not light. Otherwise it
        // keeps the visibility from the layout.
        if (isFitsStatusBar() && !isLightStatusBar()) {
            rightButton1.setVisibility(View.VISIBLE);
        }
        rightButton1.setOnClickListener(this);
        tryFreeButton.setOnClickListener(this);
        // Stays hidden until a FlagEvent with enabled set arrives.
        tryFreeButton.setVisibility(View.GONE);

        // Any failure while building the pages is printed and swallowed, which leaves the pager
        // without an adapter.
        try {
            final List<String> titles = new ArrayList<>();
            final List<Fragment> items = new ArrayList<>();
            final FragmentManager fragmentManager = getChildFragmentManager();

            // When the status bar is neither light nor fitted, two pages are built, with list
            // types 2 and 1, plus a tab indicator. Otherwise one page of list type 3 is built and
            // the indicator is hidden.
            if (!isLightStatusBar() && !isFitsStatusBar()) {
                final Bundle premiumArgs = new Bundle();
                premiumArgs.putInt("list_type", 2);
                final Fragment premiumFragment = fragmentManager.getFragmentFactory().instantiate(activity.getClassLoader(),
                        LocationViewPagerFragment.class.getName());
                premiumFragment.setArguments(premiumArgs);
                items.add(premiumFragment);

                final Bundle freeArgs = new Bundle();
                freeArgs.putInt("list_type", 1);
                final Fragment freeFragment = fragmentManager.getFragmentFactory().instantiate(activity.getClassLoader(),
                        LocationViewPagerFragment.class.getName());
                freeFragment.setArguments(freeArgs);
                items.add(freeFragment);

                // Titles are added in the same order as the pages. Index 0 is the uppercase
                // faster-servers title for list type 2, and index 1 is the free title for list
                // type 1.
                titles.add(getString(R.string.faster_servers).toUpperCase());
                titles.add(getString(R.string.free));
                magicIndicator.setVisibility(View.VISIBLE);
                final TitleNavigator navigator = new TitleNavigator(getActivity());
                int padding = AppUtils.dpToPx(20);
                navigator.setTitleLeftPadding(padding);
                navigator.setTitleRightPadding(padding);
                navigator.setAdjustMode(true);
                navigator.setAdapter(new LocationPagerAdapter(this, items, titles));
                magicIndicator.setNavigator(navigator);
                ApiHelper.bindIndicator(magicIndicator, viewPager);
            } else {
                final Bundle args = new Bundle();
                args.putInt("list_type", 3);
                final Fragment proFragment = fragmentManager.getFragmentFactory().instantiate(activity.getClassLoader(),
                        LocationViewPagerFragment.class.getName());
                items.add(proFragment);
                // The arguments are set after the page is added to the list but before the adapter
                // is built, so the page still receives list type 3.
                proFragment.setArguments(args);
                titles.add(getString(R.string.pro));
                magicIndicator.setVisibility(View.GONE);
            }

            // Both branches feed their lists to the same TabPagerAdapter, built on the child
            // fragment manager.
            final TabPagerAdapter tabPagerAdapter = new TabPagerAdapter<>(this.getChildFragmentManager(), items, titles);
            viewPager.setAdapter(tabPagerAdapter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the posting thread, forwarding smart, buy and country to applyCountry.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDialogClickEvent(SubscriptionStateEvent event) {
        if (locationChoiceListener != null) {
            locationChoiceListener.applyCountry(event.smart, event.buy, event.country);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onLoadResultEvent(FlagEvent event) {
        // A disabled event leaves the button unchanged. An enabled one shows it only under the
        // same status-bar condition that builds the two-page layout, and hides it otherwise.
        if (event.enabled) {
            if (!isFitsStatusBar() && !isLightStatusBar()) {
                tryFreeButton.setVisibility(View.VISIBLE);
            } else {
                tryFreeButton.setVisibility(View.GONE);
            }
        }
    }
}
