package com.mirelor.schoolrider.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab pages: one fragment and one title per tab. The screens build a new adapter with new
 * fragments when the role changes; a state adapter removes the old fragments when the pager
 * drops it, so the new ones are shown instead of the old ones being re-attached.
 */
public class MyPagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> titles;
    private final List<Fragment> fragments;

    /**
     * Keeps copies of the lists, because the callers clear and refill theirs for the next
     * adapter while the pager may still hold this one.
     */
    public MyPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = new ArrayList<>(titles);
        this.fragments = new ArrayList<>(fragments);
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
