/*
 * One ViewPager page that shows a server list of the type given in its "list_type" argument.
 * initViews binds the progress bar, list, failure layout and retry button and starts in the
 * loading state. loadData, on the first load only, attaches a LocationFragmentAdapter that calls
 * back into showLoading, hideLoading and showEmpty. Each of these leaves exactly one of the three
 * views visible, and the last two post a FlagEvent with the outcome. Retry asks ServerConfigLoader
 * for a forced fetch and reloads the same adapter.
 */
package com.valtavo.ss.fragment.dialogfragment.serverlocation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.FlagEvent;
import app.ui.location.LocationStateListener;
import app.vpn.request.ServerConfigLoader;

import com.valtavo.ss.fragment.BaseViewPagerFragment;

import free.vpn.siavpn.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 服务器list的viewpager
 */
public class LocationViewPagerFragment extends BaseViewPagerFragment implements LocationStateListener {

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public ViewGroup loadFailedLayout;
    public TextView retryButton;

    /**
     * Uses views bound in initViews, so initViews must run first.
     */
    @Override
    public void loadData(boolean firstLoad) {
        // Later loads keep the adapter built the first time.
        if (!firstLoad) {
            return;
        }
        if (!dataLoaded) {
            dataLoaded = true;
        }
        Bundle bundle = getArguments();
        // With no arguments the type is 1. Arguments without the key give 0 from getInt, which the
        // adapter builds like type 1.
        int listType = bundle == null ? 1 : bundle.getInt("list_type");
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        LocationFragmentAdapter locationFragmentAdapter = new LocationFragmentAdapter(getContext(), listType, this);
        recyclerView.setAdapter(locationFragmentAdapter);
        // Reuses this page's adapter, so a retry refills the existing list rather than replacing
        // it.
        retryButton.setOnClickListener((view) -> {
            ServerConfigLoader.fetchServerConfig(true);
            locationFragmentAdapter.reload();
        });
    }

    /**
     * 初始化loading界面
     */
    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.GONE);
    }

    /**
     * 隐藏loading界面，显示列表
     */
    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadFailedLayout.setVisibility(View.GONE);
        // Reports that the list loaded with at least one country.
        EventBus.getDefault().post(new FlagEvent(true));
    }

    /**
     * 显示加载失败界面
     */
    @Override
    public void showEmpty() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.VISIBLE);
        // Reports a failed or empty load.
        EventBus.getDefault().post(new FlagEvent(false));
    }

    @Override
    public void initViews() {
        progressBar = findView(R.id.progress_bar);
        recyclerView = findView(R.id.recycler_view);
        loadFailedLayout = findView(R.id.loaded_failed_layout);
        retryButton = findView(R.id.retry_button);
        ImageView loadingFailedImageView = findView(R.id.loading_failed_image_view);
        // Matches showLoading so the page reads as loading before the adapter exists.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.GONE);

        // 加载失败页图片
        com.bumptech.glide.Glide.with(activity)
                .load(R.drawable.ic_country_dialog_loading_failed)
                .into(loadingFailedImageView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.country_fragment;
    }


}
