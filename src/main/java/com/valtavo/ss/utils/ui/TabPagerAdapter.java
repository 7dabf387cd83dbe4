package com.valtavo.ss.utils.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of tab fragments, titles[i] naming fragments[i]. The pages get
 * setUserVisibleHint as they are shown, which their lazy loading relies on.
 */
public class TabPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    public final List<T> fragments;
    public final List<String> titles;

    public TabPagerAdapter(FragmentManager fragmentManager, List<T> fragments, List<String> titles) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
