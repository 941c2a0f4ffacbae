/*
 * Shows the user's orders as three swipeable tabs. onCreate looks up the tab strip, pager and
 * title bar from the layout, wires the title bar's back action, then builds one fragment per tab
 * and hands them, with their titles, to an adapter. The tab strip is bound to the pager only after
 * the adapter is set, so it can read the page titles; the pager then opens on the first tab.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torrario.mamainst.R;
import com.torrario.mamainst.ui.adapter.MyProfileTabsFragmentAdapter;
import com.torrario.mamainst.ui.fragment.BaseFragment;
import com.torrario.mamainst.ui.fragment.CourseOrderFragment;
import com.torrario.mamainst.ui.fragment.LiveOrderFragment;
import com.torrario.mamainst.ui.fragment.VipOrderFragment;
import com.torrario.mamainst.widget.HdTitleBar;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：我的订单（查看我的订单入口）
 */
public class MyOrderActivity extends BaseActivity {

    private HdTitleBar titleBar;

    private AdvancedPagerSlidingTabStrip mSlidingTabStrip;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Tab captions; index i labels mFragments.get(i), so this array and the fragment list must
     * keep the same order and the same length (three each).
     */
    private String[] mTitles = { "课程订单", "直播订单", "VIP订单" };
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private BaseFragment courseOrderFragment;
    private BaseFragment liveOrderFragment;
    private BaseFragment vipOrderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        mSlidingTabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.advancedPagerSlidingTabStrip);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);

        setListener();
        initViewPagerAdapter();

    }

    private void setListener() {
        titleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                switch (position) {
                    // -1 is the only title bar position handled here; it closes the screen, and
                    // any other position is ignored.
                    case -1:
                        finish();
                        break;
                }
            }
        });
    }

    private void initViewPagerAdapter() {
        // Clearing first keeps the list at exactly three pages if this method runs again.
        mFragments.clear();
        courseOrderFragment = new CourseOrderFragment();
        mFragments.add(courseOrderFragment);

        liveOrderFragment = new LiveOrderFragment();
        mFragments.add(liveOrderFragment);

        vipOrderFragment = new VipOrderFragment();
        mFragments.add(vipOrderFragment);

        mAdapter = new MyProfileTabsFragmentAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mViewPager.setAdapter(mAdapter);
        mSlidingTabStrip.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
    }

}
