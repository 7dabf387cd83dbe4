/*
 * Base for swipe-to-close dialogs: subclasses supply a tag, a layout id and initViews, and may
 * override hooks that shape the window, status bar and back handling. onAttach keeps the activity
 * and onCreate applies the shared style. onCreateDialog installs this as key listener.
 * onCreateView inflates the layout, configures the window through the hooks, calls initViews and
 * wraps the view for swipe-back. onViewCreated then sets up the status bar and gesture. runIfAlive
 * carries background results to the UI thread. The close button and the back key both end in
 * dismiss, which unregisters from EventBus and removes delayed work tokened with this.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import app.launcher.JsonUtils;
import app.api.model.SubscriptionPrefs;
import app.core.AppUtils;
import app.core.DelayedHandler;
import app.ads.interstitial.mopub.ApiHelper;

import com.gyf.immersionbar.ImmersionBar;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.EventBus;

import me.yokeyword.fragmentation_swipeback.SwipeBackDialogFragment;

public abstract class LastSwipeBackDialogFragment extends SwipeBackDialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Inflated layout; stays null when getLayoutId returns 0, in which case every findViewSafe
     * call returns null and initViews is skipped.
     */
    public View rootView;
    /**
     * Set in onAttach by casting the context, so the host must be an Activity; used for the UI
     * thread, system services and the waiting dialog.
     */
    public Activity activity;
    /**
     * Pairs back-key events: a down sets it false and an up acts only while it is false, so an up
     * with no matching down is passed on. Starts true.
     */
    public boolean keyDownHandled = true;

    /**
     * Any exception from register is printed and swallowed, so calling this cannot break view
     * setup.
     */
    public void registerEventBus() {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract String getTagName();

    /**
     * 返回布局文件的Id
     */
    public abstract int getLayoutId();

    /**
     * 设置window
     */
    public void configureWindow(@NonNull Window window) {
    }

    /**
     * Called before the dialog window is configured.
     */
    public void prepareDialog() {
    }

    /**
     * Subclass should init data and set listener in this method.
     */
    public abstract void initViews();

    public void applyExtraWindowAttributes() {
    }

    /**
     * Zero leaves the window's dim settings untouched; any other value, e.g. 0.5f, is written to
     * dimAmount and turns on FLAG_DIM_BEHIND in onCreateView.
     */
    public float getDimAmount() {
        return 0;
    }

    public boolean isFitsStatusBar() {
        return SubscriptionPrefs.isYearlyActive();
    }

    public boolean isFitsNavigationBar() {
        return SubscriptionPrefs.isSubscriptionActive();
    }

    public boolean isLightStatusBar() {
        return SubscriptionPrefs.isMonthlyActive();
    }

    /**
     * Gives R.id.back_button the same close handling as bindCloseButton; a layout without that id
     * is skipped.
     */
    public void setupBackButton() {
        bindCloseButtonById(R.id.back_button);
    }

    /**
     * Final and always true, so every subclass gets DialogFragmentStyle_Base in onCreate.
     */
    public final boolean useCustomStyle() {
        return true;
    }

    public boolean isTransparentBackground() {
        return true;
    }

    public boolean isKeyboardEnabled() {
        return true;
    }

    public boolean shouldFitStatusBar() {
        return true;
    }

    /**
     * Returning true keeps the dialog open when the close button or back key is used; overrides
     * use it to show a prompt first.
     */
    public boolean interceptBack() {
        return false;
    }

    /**
     * Order: leave the event bus, drop the token from the delayed handler, hide the keyboard while
     * the dialog still has focus, then dismiss. dismissAllowingStateLoss also works after state is
     * saved. Failures are printed or reported, never thrown.
     */
    @Override
    public void dismiss() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        getDelayedHandler().removeByToken(this);
        hideKeyboard();
        try {
            super.dismissAllowingStateLoss();
        } catch (Throwable e) {
            ApiHelper.reportException(e);
        }
    }

    public DelayedHandler getDelayedHandler() {
        return DelayedHandler.getInstance();
    }

    /**
     * A 0 id leaves the title view as the layout has it; a non-zero id also makes the view
     * visible.
     */
    public void setTitleRes(int titleRes) {
        TextView titleTextView = findViewSafe(R.id.title_text_view);
        if (titleTextView == null) {
            return;
        }
        if (titleRes != 0) {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(titleRes);
        }
    }

    @SuppressLint("RestrictedApi")
    public void setBackAndTitleColor(int color) {
        AppCompatImageView backImageView = findViewSafe(R.id.back_image_View);
        if (backImageView != null) {
            backImageView.setSupportImageTintList(ColorStateList.valueOf(color));
        }
        TextView titleTextView = findViewSafe(R.id.title_text_view);
        if (titleTextView != null) {
            titleTextView.setTextColor(color);
        }
    }

    /**
     * Liveness is checked on the calling thread; runOnUiThread then runs the action at once when
     * already on the UI thread, otherwise queues it.
     */
    public void runIfAlive(Runnable action) {
        if (isInvalid()) {
            return;
        }
        activity.runOnUiThread(action);
    }

    @NonNull
    public final <T extends View> T findViewSafe(@IdRes int viewId) {
        if (rootView == null) {
            return null;
        }
        if (viewId == View.NO_ID) {
            return null;
        }
        return rootView.findViewById(viewId);
    }

    public void showToast(int resId) {
        AppUtils.showToast(resId);
    }

    public void initImmersionBar(@IdRes int statusBarId) {
        setupImmersionBar(findViewSafe(statusBarId));
    }

    public void bindCloseButtonById(@IdRes int closeButtonId) {
        bindCloseButton(findViewSafe(closeButtonId));
    }

    /**
     * A null button is ignored, so layouts may leave out the close view.
     */
    public void bindCloseButton(View closeButton) {
        if (closeButton == null) {
            return;
        }
        closeButton.setOnClickListener(v -> {
            if (interceptBack()) {
                return;
            }
            dismiss();
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept as a field so later code can still use the activity reference from callbacks.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the style is in place before the dialog is created.
        if (useCustomStyle()) {
            setStyle(STYLE_NORMAL, R.style.DialogFragmentStyle_Base);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A Dialog's key listener sees key events before its own back handling, which is what lets
        // onKey take over the back key.
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The down is consumed and only arms the flag; the work happens on the up. Example: down
        // then up with interceptBack false calls dismiss and consumes both events.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyDownHandled = false;
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyDownHandled) {
                    return false;
                }
                if (interceptBack()) {
                    // Sets the flag again so that a stray up arriving later is passed on instead
                    // of acted upon.
                    keyDownHandled = true;
                    return true;
                }
                dismiss();
                return true;
            }
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a layout id of 0 nothing is inflated; the window is still configured, but null is
        // returned as the view.
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            rootView = inflater.inflate(layoutId, container, false);
        }
        Window window = null;
        Dialog dialog = getDialog();
        if (dialog != null) {
            // prepareDialog runs only when a dialog exists, and before its window is touched.
            prepareDialog();
            window = dialog.getWindow();
        }
        if (window != null) {
            if (isTransparentBackground()) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            float dimAmount = getDimAmount();
            if (dimAmount != 0) {
                layoutParams.dimAmount = dimAmount;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            }
            // Called between reading and writing the attributes; it takes no parameters, so
            // overrides fetch the window themselves.
            applyExtraWindowAttributes();
            window.setAttributes(layoutParams);
            // Runs last, so settings made here, such as a soft input mode, are applied after the
            // attributes are written.
            configureWindow(window);
        }
        if (rootView != null) {
            // initViews runs after window setup and before attachToSwipeBack wraps the root, so
            // subclasses find their views inside rootView.
            initViews();
            return attachToSwipeBack(rootView);
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists so the status bar view can be found; the swipe gesture
        // follows isSwipeBackEnabled.
        initStatusBar();
        getSwipeBackLayout().setEnableGesture(isSwipeBackEnabled());
    }

    /**
     * True when the fragment is not attached or JsonUtils reports the stored activity as gone.
     */
    public boolean isInvalid() {
        return getActivity() == null || JsonUtils.isActivityGone(activity);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            // Removes this fragment first, committing synchronously, so showing an instance that
            // is already added does not fail with "already added"; failures are printed and
            // reported, not thrown.
            manager.beginTransaction().remove(this).commitNowAllowingStateLoss();
            super.show(manager, tag);
        } catch (Exception exception) {
            exception.printStackTrace();
            ApiHelper.reportException(exception);
        }
    }

    public void hideKeyboard() {
        Dialog dialog = getDialog();
        // The dialog is null before creation and after teardown, so there is nothing to hide then.
        if (dialog == null) {
            return;
        }
        View focusView = dialog.getCurrentFocus();
        // Acts only when the focused view is a TextView, which EditText is; any other focus leaves
        // the keyboard alone.
        if (focusView instanceof TextView) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            try {
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            } catch (Throwable throwable) {
                ApiHelper.reportException(throwable);
                throwable.printStackTrace();
            }
        }
    }

    public void initStatusBar() {
        initImmersionBar(R.id.status_bar_view);
    }

    public void showDialog(FragmentManager fm) {
        show(fm, getTagName());
    }

    public void setupImmersionBar(View statusBarView) {
        // statusBarView may be null when the layout lacks the id; it is passed along with the
        // keyboard and fit flags.
        JsonUtils.setStatusBar(ImmersionBar.with(this).keyboardEnable(isKeyboardEnabled()), statusBarView, shouldFitStatusBar());
    }

    public void focusAndShowKeyboardDelayed(TextView editText) {
        // Deferred through the shared DelayedHandler; subclasses call this from onResume.
        getDelayedHandler().post(() -> focusAndShowKeyboard(editText));
    }

    /**
     * Focus is requested only for a non-null view, but the soft keyboard is toggled either way.
     */
    public void focusAndShowKeyboard(TextView editText) {
        if (editText != null) {
            editText.requestFocus();
        }
        ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }
}
