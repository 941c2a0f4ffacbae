/*
 * Feeds a FragmentPagerAdapter a fixed list of fragments and their tab titles, matched by index.
 * The page count comes from the fragment list.
 */
package com.torrario.mamainst.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的标签页：titles 与 fragments 按下标一一对应
 */
public class MyProfileTabsFragmentAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private List<Fragment> fragments;

    public MyProfileTabsFragmentAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as fragments. getCount uses fragments.size(), and
        // a shorter array throws ArrayIndexOutOfBoundsException here.
        return titles[position];
    }
}
