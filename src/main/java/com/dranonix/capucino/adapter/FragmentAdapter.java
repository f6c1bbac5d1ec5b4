/*
 * Feeds a ViewPager with fragments and page titles taken from a FragmentItem list, through
 * FragmentStatePagerAdapter. setItems swaps the list and refreshes the pager.
 */
package com.dranonix.capucino.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dranonix.capucino.model.FragmentItem;

import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Stays null when the one-argument constructor is used, until setItems is called. getCount
     * then reports 0.
     */
    List<FragmentItem> mItems;

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public FragmentAdapter(FragmentManager fm, List<FragmentItem> items) {
        super(fm);
        this.mItems = items;
    }

    public void setItems(List<FragmentItem> items) {
        this.mItems = items;
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {

        if (mItems == null) {
            return null;
        }
        return mItems.get(position).fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position).title;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page on
        // notifyDataSetChanged, so a list swapped in by setItems takes effect.
        return POSITION_NONE;
    }
}
