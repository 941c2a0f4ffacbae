/*
 * Hosts a two-tab pager, courses first and mentors second, under a title bar whose back action
 * closes the screen. An optional search key is read from the launching intent and placed in one
 * Bundle, which both tab fragments receive as their arguments. Tab titles in mTitles and the
 * fragments in mFragments are handed to the adapter together, so both must keep the same order and
 * length.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torrario.mamainst.R;
import com.torrario.mamainst.ui.adapter.MyProfileTabsFragmentAdapter;
import com.torrario.mamainst.ui.fragment.BaseFragment;
import com.torrario.mamainst.ui.fragment.MyConcernCourseListFragment;
import com.torrario.mamainst.ui.fragment.MyConcernTeachersListFragment;
import com.torrario.mamainst.widget.HdTitleBar;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class MyConcernActivity extends BaseActivity {
    public static final String KEY_SEARCH_KEY = "searchKey";
    private HdTitleBar titleBar;

    private AdvancedPagerSlidingTabStrip mSlidingTabStrip;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    private String searchKey;

    private BaseFragment concernCourseListFragment, concernTeachersListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_concern);
        Intent intent = getIntent();
        KLog.v("intent : " + intent);
        // A missing extra leaves searchKey null, and that null is then stored in the fragments'
        // arguments.
        if (intent != null) {
            searchKey = intent.getStringExtra(KEY_SEARCH_KEY);
            KLog.v("courseType : " + searchKey);
        }
        mSlidingTabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.advancedPagerSlidingTabStrip);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);

        titleBar.setTitle("我的关注");

        setListener();
        initViewPagerAdapter();
    }

    private void setListener() {
        titleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int clickPosition) {
                switch (clickPosition) {
                    // Only -1 is handled; other title bar positions do nothing.
                    case -1:
                        finish();
                        break;
                }
            }
        });
    }
    /**
     * Tab labels, in the same order as the fragments added in initViewPagerAdapter.
     */
    private String[] mTitles = {"课程", "导师"};


    private List<Fragment> mFragments = new ArrayList<>();

    private void initViewPagerAdapter() {
        //课程
        mFragments.clear();
        // One Bundle instance is shared by both fragments, so both see the same search key.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH_KEY, searchKey);
        concernCourseListFragment = new MyConcernCourseListFragment();
        mFragments.add(concernCourseListFragment);
        concernCourseListFragment.setArguments(bundle);
        //导师
        concernTeachersListFragment = new MyConcernTeachersListFragment();
        mFragments.add(concernTeachersListFragment);
        concernTeachersListFragment.setArguments(bundle);
        mAdapter = new MyProfileTabsFragmentAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mViewPager.setAdapter(mAdapter);
        // The strip is attached only after the pager already holds its adapter with both tabs.
        mSlidingTabStrip.setViewPager(mViewPager);
        // Opens on the course tab.
        mViewPager.setCurrentItem(0);


    }
}
