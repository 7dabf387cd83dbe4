/*
 * Base for overlay fragments placed in R.id.fragment_container. Subclasses give a layout id and
 * initViews. onCreateView inflates rootView first, so findView and the dismiss helpers work inside
 * initViews. showIn adds the fragment if needed and shows it. dismiss notifies dismissCallback and
 * then hides and removes the fragment.
 */
package com.valtavo.ss.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.BaseFragmentCallback;

import free.vpn.siavpn.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public Activity activity;
    public View rootView;
    public BaseFragmentCallback dismissCallback;

    public abstract int getLayoutId();

    public abstract void initViews();

    public void setDismissCallback(final BaseFragmentCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setDismissOnClick(final View v) {
        if (v == null) {
            return;
        }
        v.setOnClickListener(view -> dismiss());
    }

    /**
     * Does nothing for id 0 or before rootView exists, so it only works from initViews onward.
     */
    public void setDismissOnClickById(@IdRes final int id) {
        if (id == 0) {
            return;
        }
        if (rootView == null) {
            return;
        }
        setDismissOnClick(rootView.findViewById(id));
    }

    /**
     * The cast requires the host context to be an Activity; any other context throws
     * ClassCastException.
     */
    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final int id = getLayoutId();
        // With layout id 0 no view is created, rootView stays null, and initViews is never called.
        if (id == 0) {
            return null;
        }
        rootView = inflater.inflate(id, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * The callback runs before the hide-and-remove transaction is committed.
     */
    public void dismiss() {
        if (dismissCallback != null) {
            dismissCallback.accept(this);
        }
        hideFragment(true);
    }

    public void bindCloseButton() {
        setDismissOnClickById(R.id.close_button);
    }

    @NonNull
    public final <T extends View> T findView(@IdRes final int id) {
        // Returns null before the view is inflated or when id is View.NO_ID.
        if (rootView == null) {
            return null;
        }
        if (id == View.NO_ID) {
            return null;
        }
        return rootView.findViewById(id);
    }

    /**
     * Adds the fragment only on its first show, so after hideFragment(false) a later call just
     * shows it again. commitNowAllowingStateLoss applies the change at once, even after state has
     * been saved.
     */
    public void showIn(FragmentManager manager) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (!isAdded()) {
            transaction.add(R.id.fragment_container, this);
        }
        transaction.show(this);
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Does nothing if the fragment isn't attached to a manager. The commit is queued rather than
     * run immediately, and it is allowed after state saving.
     */
    public void hideFragment(boolean remove) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        if (remove) {
            transaction.remove(this);
        }
        transaction.commitAllowingStateLoss();
    }
}
