/*
 * Hosts the bypass settings screen: two AppBypassViewPagerFragment tabs in a ViewPager, the
 * third-party list (list_type 2) and the system list (list_type 1), with a title indicator, a
 * select-all button, a counter text and a guide overlay that hides itself after a delay. Pages
 * report back through BypassPageListener; the host tracks the visible page as currentFragment and
 * sends select-all and counter updates to it. autoSelect, set before initViews, is handed to each
 * page as shouldLoad and picks one of two modes. In the first, pages reload themselves and show a
 * per-tab count out of the tab's size. In the second, pages load once and are revealed together
 * when both finish, with a count summed over both tabs and shown against freeLimitNum.
 */
package com.valtavo.ss.fragment.dialogfragment.appbypasssetting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.data.config.CommonParams;
import app.event.TimeoutEvent;
import app.ui.appbypass.AppBypassPagerAdapter;
import app.ui.appbypass.BypassPageListener;
import app.ui.appbypass.Refreshable;
import app.core.prefs.DefaultPrefs;
import app.core.AppUtils;
import app.ads.interstitial.mopub.ApiHelper;
import app.launcher.JsonUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.valtavo.ss.fragment.dialogfragment.LastSwipeBackDialogFragment;
import com.valtavo.ss.utils.ui.TabPagerAdapter;
import com.valtavo.ss.view.magicindicator.MagicIndicator;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.EventBus;

import app.view.magicindicator.navigator.TitleNavigator;

import java.util.ArrayList;
import java.util.List;

public class AppBypassSettingFragment extends LastSwipeBackDialogFragment implements
        View.OnClickListener,
        BypassPageListener, AppBarLayout.OnOffsetChangedListener, Handler.Callback {
    /**
     * Built in initViews in tab order, with the third-party tab first.
     */
    public List<AppBypassViewPagerFragment> fragments;
    /**
     * Must be set before initViews, which hands it to each page as shouldLoad.
     */
    public boolean autoSelect;
    public ImageView selectAllIcon;
    public View rightButton;
    public ViewPager viewPager;
    /**
     * The page last reported visible through onPageChecked; it is null until then, and page
     * callbacks from any other page are ignored.
     */
    public AppBypassViewPagerFragment currentFragment;
    public TextView allowVpnText;
    public Refreshable listener;
    public View guideLayout;
    public LottieAnimationView clickAnimation;
    /**
     * Counts finished page loads in the mode without autoSelect; when it reaches the page count,
     * it resets and every list is shown at once.
     */
    public int finishedCount;

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    public static AppBypassSettingFragment find(FragmentManager manager) {
        Fragment fragment = manager.findFragmentByTag("app_bypass_setting");
        if (fragment instanceof AppBypassSettingFragment) {
            return (AppBypassSettingFragment) fragment;
        }
        return null;
    }

    /**
     * Returns false in every case. Before that, it asks the Refreshable listener to refresh once
     * if either page holds changed packages, so listener must be set whenever a change is
     * possible.
     */
    @Override
    public boolean interceptBack() {
        boolean hasChanges = false;
        for (AppBypassViewPagerFragment fragment : fragments) {
            if (fragment.hasChangedPackages()) {
                hasChanges = true;
                break;
            }
        }
        if (hasChanges) {
            listener.refresh();
        }
        return false;
    }

    @Override
    public void initViews() {

        selectAllIcon = findViewSafe(R.id.right_image_view1);
        rightButton = findViewSafe(R.id.right_button1);
        allowVpnText = findViewSafe(R.id.allow_vpn_text_view);
        clickAnimation = findViewSafe(R.id.click_animation_view);
        guideLayout = findViewSafe(R.id.guide_layout);
        View allowMoreButton = findViewSafe(R.id.allow_more_button);
        TextView allowMoreTextView = findViewSafe(R.id.allow_more_text_view);

        // Message code 30 is handled by handleMessage below, which fades the guide out;
        // showGuideIfNeeded schedules it and hideGuideLayout deactivates it.
        getDelayedHandler().register(this, 30, this);
        setTitleRes(R.string.setting);
        setupBackButton();
        rightButton.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        hideGuideLayout();
        // The underlined allow-more link appears only when the free limit is enabled and the
        // screen does not fit the navigation bar; tapping it posts a TimeoutEvent.
        if (CommonParams.getInstance().appBypassCtrl.freeLimitEnabled &&
                !isFitsNavigationBar()) {
            allowMoreButton.setVisibility(View.VISIBLE);
            allowMoreButton.setOnClickListener(this);
            allowMoreTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            allowMoreButton.setVisibility(View.GONE);
        }
        MagicIndicator magicIndicator = findViewSafe(R.id.magic_indicator);
        viewPager = findViewSafe(R.id.view_pager);
        // Exceptions while building the tabs are printed and not rethrown.
        try {
            List<String> tabItems = new ArrayList<>();
            fragments = new ArrayList<>();
            FragmentManager fragmentManager = getChildFragmentManager();

            Bundle thirdPartyBundle = new Bundle();
            thirdPartyBundle.putInt("list_type", 2);
            tabItems.add(getString(R.string.third_part_app));
            // Each page is created through the child manager's FragmentFactory and given its
            // arguments, shouldLoad and this as listener before the pager adapter sees it.
            Fragment fragment = fragmentManager.getFragmentFactory()
                    .instantiate(
                            activity.getClassLoader(),
                            AppBypassViewPagerFragment.class.getName());
            fragment.setArguments(thirdPartyBundle);
            ((AppBypassViewPagerFragment) fragment).setShouldLoad(autoSelect);
            ((AppBypassViewPagerFragment) fragment).setListener(this);
            fragments.add((AppBypassViewPagerFragment) fragment);

            Bundle systemBundle = new Bundle();
            systemBundle.putInt("list_type", 1);
            tabItems.add(getString(R.string.system_app));
            fragment = fragmentManager.getFragmentFactory()
                    .instantiate(
                            activity.getClassLoader(),
                            AppBypassViewPagerFragment.class.getName());
            fragment.setArguments(systemBundle);
            ((AppBypassViewPagerFragment) fragment).setShouldLoad(autoSelect);
            ((AppBypassViewPagerFragment) fragment).setListener(this);
            fragments.add((AppBypassViewPagerFragment) fragment);

            magicIndicator.setVisibility(View.VISIBLE);
            TitleNavigator navigator = new TitleNavigator(activity);
            int padding = AppUtils.dpToPx(20);
            navigator.setTitleLeftPadding(padding);
            navigator.setTitleRightPadding(padding);
            navigator.setAdjustMode(true);
            navigator.setAdapter(new AppBypassPagerAdapter(this, tabItems));
            magicIndicator.setNavigator(navigator);
            ApiHelper.bindIndicator(magicIndicator, viewPager);
            TabPagerAdapter<AppBypassViewPagerFragment> pagerAdapter =
                    new TabPagerAdapter<>(fragmentManager, fragments, tabItems);
            viewPager.setAdapter(pagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Fades the guide out over 500 ms and then hides it; every message is reported as handled.
        if (msg.what == 30) {
            guideLayout.animate()
                    .alpha(0)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            hideGuideLayout();
                        }
                    })
                    .start();
        }
        return true;
    }

    /**
     * Hides the guide at once and cancels any pending message 30.
     */
    public final void hideGuideLayout() {
        guideLayout.setVisibility(View.GONE);
        getDelayedHandler().deactivate(30);
    }

    /**
     * The button is shown only when isFitsNavigationBar is true and visible is requested; in every
     * other case it is hidden.
     */
    public final void updateRightButtonVisibility(boolean visible) {
        if (!isFitsNavigationBar()) {
            rightButton.setVisibility(View.GONE);
            return;
        }
        if (visible) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the guide once, recorded under key l in DefaultPrefs, unless force is true. It is
     * skipped when the screen fits the navigation bar or the guide is already visible.
     */
    public final void showGuideIfNeeded(boolean force) {
        if (isFitsNavigationBar()) {
            return;
        }
        if (DefaultPrefs.getInstance().getBoolean("l", false) && !force) {
            return;
        }
        if (guideLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        DefaultPrefs.getInstance().putBoolean("l", true);
        // Schedules message 30 so the guide fades out after 5 seconds.
        getDelayedHandler().postAfter(30, 5000);

        // Cancels a running fade and drops its end listener, so a fade that finishes now cannot
        // hide the guide just shown.
        guideLayout.animate().setListener(null).cancel();
        guideLayout.setAlpha(1);
        guideLayout.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = clickAnimation.getLayoutParams();
        // Height scales with screen width at 300 per 720; for example, a screen 1080 px wide gives
        // 450 px.
        params.height = Math.round(AppUtils.getScreenWidth() / 720F * 300F);
        clickAnimation.setLayoutParams(params);
        // y = pagerY - (height - 60dp) / 2 places the animation's vertical centre 30 dp below the
        // top of the view pager.
        getDelayedHandler()
                .post(() -> clickAnimation.setY(viewPager.getY()
                        - (params.height - AppUtils.dpToPxFloat(60)) / 2F));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allow_more_button:
                EventBus.getDefault().post(new TimeoutEvent());
                break;
            // If every row on the visible page is selected, this clears them all; otherwise it
            // selects them all. It then redraws the counter and icon.
            case R.id.right_button1:
                if (currentFragment != null) {
                    if (currentFragment.getSelectedCount() == currentFragment
                            .getAdapterItemCount()) {
                        currentFragment.setSelectAll(false);
                    } else {
                        currentFragment.setSelectAll(true);
                    }
                    onPageSelected(currentFragment, currentFragment.getSelectedCount());
                }
                break;
            case R.id.guide_layout:
                hideGuideLayout();
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        JsonUtils.setStatusBar(ImmersionBar.with(this), null,
                Math.abs(verticalOffset) < AppUtils.dpToPx(24));
    }

    /**
     * Sum of getSelectedCount over every page, used by the adapters for the free-limit check. A
     * page without an adapter contributes -1; for example, counts of 3 and -1 give 2.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        for (AppBypassViewPagerFragment fragment : fragments) {
            itemCount += fragment.getSelectedCount();
        }
        return itemCount;
    }

    // BypassPageListener
    @Override
    public void onPageChecked(AppBypassViewPagerFragment page, boolean selected) {
        if (selected) {
            currentFragment = page;
            if (autoSelect) {
                onPageSelected(page, page.getSelectedCount());
            }
        }
    }

    @Override
    public void onPageCreated(AppBypassViewPagerFragment fragment) {
        if (fragment != currentFragment) {
            return;
        }
        updateRightButtonVisibility(false);
    }

    @Override
    public void onPageToggled(AppBypassViewPagerFragment fragment, boolean checked) {
        if (autoSelect) {
            if (fragment != currentFragment || isInvalid()) {
                return;
            }
            showGuideIfNeeded(false);
            updateRightButtonVisibility(true);
            onPageSelected(fragment, fragment.getSelectedCount());
            return;
        }
        finishedCount++;
        if (finishedCount == fragments.size()) {
            finishedCount = 0;
            for (AppBypassViewPagerFragment page : fragments) {
                page.showList();
            }
            showGuideIfNeeded(false);
            updateRightButtonVisibility(true);
            onPageSelected(currentFragment, 0);
        }
    }

    @Override
    public void onPageSelected(AppBypassViewPagerFragment page, int count) {
        if (page != currentFragment || isInvalid()) {
            return;
        }
        if (autoSelect) {
            allowVpnText.setText(
                    getString(R.string.allow_vpn, count, page.getAdapterItemCount()));
        } else {
            allowVpnText.setText(getString(
                    R.string.allow_vpn,
                    getItemCount(),
                    CommonParams.getInstance().appBypassCtrl.freeLimitNum));
        }
        if (count == page.getAdapterItemCount()) {
            selectAllIcon.setImageResource(R.drawable.ic_app_bypass_unselect_all);
        } else {
            selectAllIcon.setImageResource(R.drawable.ic_app_bypass_select_all);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_bypass_setting_fragment;
    }

    @Override
    public String getTagName() {
        return "app_bypass_setting";
    }
}
