/*
 * Base for ViewPager pages that load lazily. setUserVisibleHint records in wasVisible that the
 * page has been shown. loadData(true) runs once the page has both been visible and has a view,
 * from whichever of onCreateView or setUserVisibleHint comes second. rootView is inflated once and
 * reused when the view is created again, while initViews runs on every creation.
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

public abstract class BaseViewPagerFragment extends Fragment {
    public View rootView;
    public Activity activity;
    /**
     * This class never sets dataLoaded; while it stays false, each visible hint with a view calls
     * loadData(true) again.
     */
    public boolean dataLoaded;
    public boolean wasVisible;

    public abstract int getLayoutId();

    public abstract void initViews();

    /**
     * Must only be called after onCreateView has set rootView, which is not null-checked here.
     */
    @NonNull
    public <T extends View> T findView(@IdRes final int id) {
        if (id == View.NO_ID) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Keeps the first inflated view so the page's state survives when its view is destroyed
        // and recreated.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        initViews();
        if (wasVisible && !dataLoaded) {
            loadData(true);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Example: with the view ready and dataLoaded true, a hint of true sets wasVisible, calls
     * loadData(false), and then clears wasVisible. A following hint of false then does nothing.
     * Without a view, only wasVisible is recorded, and onCreateView does the load later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            wasVisible = true;
        }
        if (rootView == null) {
            return;
        }
        if (!dataLoaded && wasVisible) {
            loadData(true);
        } else if (wasVisible) {
            loadData(false);
            wasVisible = false;
        }
    }

    // Hook for subclasses, called as the page's visibility changes.
    public void loadData(boolean firstLoad) {
    }
}
