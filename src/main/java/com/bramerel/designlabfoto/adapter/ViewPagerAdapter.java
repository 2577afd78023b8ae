/*
 * Keeps the pager's fragments in one list that getItem and getCount both read by position, so
 * every fragment has to be added before the pager asks for the count.
 */
package com.bramerel.designlabfoto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages through the fragments in the order they were added.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> listFragment = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        listFragment.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // A position at or past the number of added fragments throws IndexOutOfBoundsException.
        return listFragment.get(position);
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }
}
