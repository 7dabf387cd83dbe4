/*
 * Shows one tab of the bypass settings: a RecyclerView of AppBypassAdapter rows with a progress
 * bar, created by AppBypassSettingFragment with a list_type argument, a shouldLoad flag and a page
 * listener. It forwards the adapter's callbacks to the page listener: load started, load done,
 * count changed and cap reached. It also answers the adapter's total-count query from that
 * listener. shouldLoad decides when the adapter is built: either in loadData on first load and
 * then refreshed on each resume, or once in initViews.
 */
package com.valtavo.ss.fragment.dialogfragment.appbypasssetting;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import app.ui.appbypass.BypassListener;
import app.ui.appbypass.BypassPageListener;
import app.ads.interstitial.mopub.ApiHelper;

import com.valtavo.ss.fragment.BaseViewPagerFragment;
import com.valtavo.ss.fragment.dialogfragment.GuideToProDialogFragment;

import free.vpn.siavpn.R;

public class AppBypassViewPagerFragment extends BaseViewPagerFragment implements
        BypassListener {
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public RequestManager glideManager;
    public BypassPageListener listener;
    public AppBypassAdapter adapter;
    /**
     * Also passed to the adapter as refreshAll. When true, this page shows its own list once
     * loaded; otherwise the host reveals it through showList.
     */
    public boolean shouldLoad;

    public void setListener(BypassPageListener listener) {
        this.listener = listener;
    }

    /**
     * Pages with shouldLoad build their adapter here, anew on each call with firstLoad true. Other
     * pages build it once in initViews.
     */
    @Override
    public void loadData(boolean firstLoad) {
        if (!firstLoad) {
            return;
        }
        if (!dataLoaded) {
            dataLoaded = true;
        }
        if (!shouldLoad) {
            return;
        }
        loadList();
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        progressBar = (ProgressBar) findView(R.id.progress_bar);
        if (shouldLoad) {
            return;
        }
        loadList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_bypass_fragment;
    }

    public void setSelectAll(boolean selectAll) {
        if (adapter != null) {
            adapter.selectAll(selectAll);
        }
    }

    /**
     * Returns -1 when no adapter exists yet.
     */
    public int getSelectedCount() {
        if (adapter != null) {
            return adapter.getSelectedCount();
        }
        return -1;
    }

    /**
     * list_type is 2 when there are no arguments; a bundle without the key gives 0, which applies
     * neither system filter. The adapter starts loading in its constructor, before setRefreshAll
     * runs, and the Glide manager is kept so onDestroy can release it.
     */
    public final void loadList() {
        Bundle bundle = getArguments();
        int listType = 2;
        if (bundle != null) {
            listType = bundle.getInt("list_type");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        glideManager = com.bumptech.glide.Glide.with(this);
        adapter = new AppBypassAdapter(activity, this, listType, glideManager);
        adapter.setRefreshAll(shouldLoad);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (listener != null) {
            listener.onPageChecked(this, isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setShouldLoad(boolean shouldLoad) {
        this.shouldLoad = shouldLoad;
    }

    public boolean hasChangedPackages() {
        if (adapter != null) {
            return adapter.hasChangedPackages();
        }
        return false;
    }

    /**
     * Called by the host once every page has loaded, in the mode without shouldLoad; it announces
     * the rows and swaps the spinner for the list.
     */
    public void showList() {
        if (adapter != null) {
            adapter.notifyAllChanged();
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns -1 without an adapter; the host compares this value with the selected count to pick
     * the select-all icon.
     */
    public int getAdapterItemCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return -1;
    }

    // BypassListener
    @Override
    public int getItemCount() {
        if (listener != null) {
            return listener.getItemCount();
        }
        return 0;
    }

    @Override
    public void onRefresh() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onPageCreated(this);
        }
    }

    @Override
    public void setSwitchState(boolean refresh) {
        if (shouldLoad) {
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onPageToggled(this, refresh);
        }
    }

    @Override
    public void selectPage(int count) {
        if (listener != null) {
            listener.onPageSelected(this, count);
        }
    }

    @Override
    public void dismiss() {
        new GuideToProDialogFragment().showDialog(getFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldLoad) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (glideManager != null) {
                glideManager.onDestroy();
            }
        } catch (Exception e) {
            ApiHelper.reportException(e);
        }
    }
}
