/*
 * Shows results for one keyword, read from the launching Intent, in a two-tab pager: one fragment
 * for courses and one for teachers, both given the keyword through the same Bundle. onCreate must
 * read the keyword before calling initViewPagerAdapter, because that is where the Bundle is
 * filled.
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
import com.torrario.mamainst.ui.fragment.SearchCourseListFragment;
import com.torrario.mamainst.ui.fragment.SearchTeachersListFragment;
import com.torrario.mamainst.widget.HdTitleBar;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {

    /**
     * Extra and argument key shared with SearchActivity and both fragments. searchKey stays null
     * when the Intent lacks it.
     */
    public static final String KEY_SEARCH_KEY = "searchKey" ;

    private HdTitleBar titleBar;
    private AdvancedPagerSlidingTabStrip mSlidingTabStrip;
    private ViewPager mViewPager;
    //页面标签
    private String[] mTitles ;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    private BaseFragment searchCourseListFragment;
    private BaseFragment searchTeachersListFragment;
    private String searchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order); //公用原先 订单列表界面的 xml 布局文件
        // Tab titles by index. Their order must match the order in which fragments are added to
        // mFragments.
        mTitles = new String[]{"学院课程", "学院导师"};

        //Intent 获取 搜索关键字
        Intent intent = getIntent();
        KLog.v("intent : " + intent);
        if (intent != null) {
            searchKey = intent.getStringExtra(KEY_SEARCH_KEY);
            KLog.v("courseType : " + searchKey);
        }
        mSlidingTabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.advancedPagerSlidingTabStrip);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("搜索");
        setListener();
        initViewPagerAdapter();
    }

    private void setListener() {
        titleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                switch (position) {
                    // Only position -1 is handled and closes the screen; any other position does
                    // nothing.
                    case -1:
                        finish();
                        break;
                }
            }
        });
    }

    private void initViewPagerAdapter() {
        //把搜索关键字传递给各个 Fragment
        mFragments.clear();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH_KEY, searchKey);

        searchCourseListFragment = new SearchCourseListFragment();
        mFragments.add(searchCourseListFragment);
        // Both fragments get the same Bundle instance, so they read the same keyword under
        // KEY_SEARCH_KEY.
        searchCourseListFragment.setArguments(bundle);

        searchTeachersListFragment = new SearchTeachersListFragment();
        mFragments.add(searchTeachersListFragment);
        searchTeachersListFragment.setArguments(bundle);

        mAdapter = new MyProfileTabsFragmentAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mViewPager.setAdapter(mAdapter);
        mSlidingTabStrip.setViewPager(mViewPager);
        // Opens on the first tab, the course list.
        mViewPager.setCurrentItem(0); // 设置默认值
    }


}
