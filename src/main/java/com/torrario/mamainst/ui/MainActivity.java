package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.torrario.mamainst.R;
import com.torrario.mamainst.ui.adapter.BottomTabsFragmentAdapter;
import com.torrario.mamainst.ui.fragment.BaseFragment;
import com.torrario.mamainst.ui.fragment.TabHeadFragment;
import com.torrario.mamainst.ui.fragment.TabCourseCategoryFragment;
import com.torrario.mamainst.ui.fragment.TabLiveFragment;
import com.torrario.mamainst.ui.fragment.TabTopicFragment;
import com.torrario.mamainst.widget.BottomTabLayout;
import com.torrario.mamainst.widget.CustomBottomView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部的标签切换首页、课程、直播、话题、我的
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_main);
        BottomTabLayout bottomTabLayout = (BottomTabLayout) findViewById(R.id.bottom_tab_layout);

        List<CustomBottomView> tabs = new ArrayList<>();
        List<BaseFragment> fragments = new ArrayList<>();
        tabs.add((CustomBottomView) findViewById(R.id.tab_head));
        fragments.add(new TabHeadFragment());
        tabs.add((CustomBottomView) findViewById(R.id.tab_course));
        fragments.add(new TabCourseCategoryFragment());
        tabs.add((CustomBottomView) findViewById(R.id.tab_live));
        fragments.add(new TabLiveFragment());
        tabs.add((CustomBottomView) findViewById(R.id.tab_topic));
        fragments.add(new TabTopicFragment());

        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new BottomTabsFragmentAdapter(getSupportFragmentManager(), tabs, fragments));
        bottomTabLayout.setViewPager(viewPager);
    }
}
