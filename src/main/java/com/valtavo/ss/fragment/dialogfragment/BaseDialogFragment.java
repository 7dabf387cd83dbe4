/*
 * Base class for dialog fragments that builds each dialog's view and window through overridable
 * hooks and handles back-key presses and dismissal. In onCreateView, the layout from getLayoutId
 * is inflated into contentView. When a dialog exists, the window hooks then run in a fixed order:
 * onPrepareWindow, background, dim, onPrepareLayoutParams, setAttributes and configureWindow.
 * onViewInflated runs last. The dialog routes keys to onKey, where a full back press dismisses the
 * dialog unless shouldInterceptBackKey vetoes it. dismiss tears down in order: EventBus
 * registration, delayed tasks, keyboard, listener, then the dialog itself.
 */
package com.valtavo.ss.fragment.dialogfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.launcher.JsonUtils;
import app.ui.callback.FragmentCallback;
import app.core.DelayedHandler;
import app.ads.interstitial.mopub.ApiHelper;

import com.gyf.immersionbar.ImmersionBar;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Null when getLayoutId returns 0, in which case findView returns null for every id.
     */
    public View contentView;
    /**
     * Set in onAttach by casting the context, so a host context that is not an Activity throws
     * ClassCastException; hideKeyboard and runOnUiThreadSafely depend on it.
     */
    public Activity activity;
    // Becomes false on back key down, so only a complete press (down and up) is handled.
    public boolean keyDownHandled = true;
    /**
     * Called from dismiss with this fragment, before the dialog is actually removed.
     */
    public FragmentCallback dismissListener;

    public void setDismissListener(FragmentCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 skips inflation and also skips onViewInflated further down.
        int layout = getLayoutId();
        if (layout != 0) {
            contentView = inflater.inflate(layout, container, false);
        }

        Dialog dialog = getDialog();
        Window window = null;
        if (dialog != null) {
            // The window hooks run only when a dialog exists; with no dialog, none of the window
            // setup happens.
            onPrepareWindow();
            window = dialog.getWindow();
        }
        if (window != null) {
            if (isTransparentBackground()) {
                // Only the inflated layout is drawn.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            WindowManager.LayoutParams params = window.getAttributes();

            final float dimAmount = getDimAmount();
            // Zero leaves the dim settings from the style untouched; for example, 0.5 writes
            // dimAmount 0.5 and adds FLAG_DIM_BEHIND.
            if (dimAmount != 0) {
                params.dimAmount = dimAmount ;
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            }

            // Runs after the dim values are put into params and before setAttributes writes them
            // to the window.
            onPrepareLayoutParams();

            window.setAttributes(params);

            // Runs after the attributes are applied, so settings made here, such as soft-input
            // mode, come last.
            configureWindow(window);
        }

        // Runs after all window setup and only when a layout was inflated, so findView can reach
        // the content views.
        if (layout != 0) {
            onViewInflated();
        }

        return contentView;
    }

    public void configureWindow(@NonNull Window window) {

    }

    public boolean isTransparentBackground() {
        return false;
    }

    public abstract void onViewInflated();

    public void onPrepareWindow() {

    }

    public void onPrepareLayoutParams() {

    }

    public float getDimAmount() {
        return 0;
    }

    public abstract int getLayoutId();

    @NonNull
    public final <T extends View> T findView(@IdRes int id) {
        if (contentView == null) {
            return null;
        }
        if (id == View.NO_ID) {
            return null;
        }
        return contentView.findViewById(id);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog is created; subclasses return false from
        // shouldUseBaseStyle to keep the default style.
        if (shouldUseBaseStyle()) {
            setStyle(STYLE_NORMAL, R.style.DialogFragmentStyle_Base);
        }
    }

    public boolean shouldUseBaseStyle() {
        return true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Without this listener, onKey would never see the back key and the back-key veto would
        // not apply.
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Traced presses: DOWN clears keyDownHandled and consumes the event. An UP with the flag
        // still true (no DOWN seen) passes through. An UP after a DOWN either sets the flag back
        // and consumes the event when intercepted, or dismisses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyDownHandled = false;
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyDownHandled) {
                    return false;
                }

                if (shouldInterceptBackKey()) {
                    keyDownHandled = true;
                    return true;
                }

                dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * Returning true blocks both back-key dismissal and the click handlers set by
     * setDismissOnClick.
     */
    public boolean shouldInterceptBackKey() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looks up status_bar_view in the inflated layout; when the layout lacks it, null is
        // passed to the status-bar setup.
        setupStatusBarView();
    }

    public boolean isActivityGone() {
        // True when the fragment is detached, or when the JsonUtils check reports the stored
        // activity gone.
        return getActivity() == null || JsonUtils.isActivityGone(activity);
    }

    public DelayedHandler getDelayedHandler() {
        return DelayedHandler.getInstance();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            // Removes this fragment from the manager synchronously before showing, so calling show
            // again on an already added instance does not fail as a duplicate add. Any exception
            // is printed and reported, not rethrown.
            manager.beginTransaction()
                    .remove(this)
                    .commitNowAllowingStateLoss();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            ApiHelper.reportException(e);
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, getFragmentTag());
    }

    public void hideKeyboard() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        View focusView = dialog.getCurrentFocus();
        // Only a focused TextView (EditText included) leads to hiding; with no focus,
        // getCurrentFocus gives null and nothing happens.
        if (focusView instanceof TextView) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            } catch (Throwable t) {
                ApiHelper.reportException(t);
                t.printStackTrace();
            }
        }
    }

    public void setupStatusBarView() {
        setupImmersionBarById(R.id.status_bar_view);
    }

    public void setupImmersionBarById(@IdRes int id) {
        setupImmersionBar(findView(id));
    }

    public void setupImmersionBar(View statusBarView) {
        // Keyboard handling and status-bar fitting come from the isKeyboardEnabled and
        // isStatusBarFitted hooks.
        ImmersionBar immersionBar = ImmersionBar.with(this)
                .keyboardEnable(isKeyboardEnabled());
        JsonUtils.setStatusBar(immersionBar, statusBarView, isStatusBarFitted());
    }

    public boolean isStatusBarFitted() {
        return true;
    }

    public boolean isKeyboardEnabled() {
        return true;
    }

    public abstract String getFragmentTag();

    public void setDismissOnClickById(int id) {
        setDismissOnClick(findView(id));
    }

    public void setDismissOnClick(View view) {
        if (view == null) {
            return;
        }
        // Uses the same veto as the back key, so an intercepting subclass keeps the dialog open on
        // both paths.
        view.setOnClickListener(v -> {
            if (shouldInterceptBackKey()) {
                return;
            }

            dismiss();
        });
    }

    public void runOnUiThreadSafely(Runnable action) {
        // Skips the action when the fragment is detached or its activity is gone.
        if (isActivityGone()) {
            return;
        }

        activity.runOnUiThread(action);
    }

    @Override
    public void dismiss() {
        // A throwable here is printed and ignored, so the remaining teardown steps still run.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Cancels pending work posted with this fragment as token, so it does not run after the
        // dialog is gone.
        getDelayedHandler().removeByToken(this);
        hideKeyboard();
        if (dismissListener != null) {
            dismissListener.accept(this);
        }
        try {
            // The state-loss variant avoids throwing after the host saved its state; any other
            // failure is reported.
            super.dismissAllowingStateLoss();
        } catch (Throwable t) {
            ApiHelper.reportException(t);
        }
    }
}
