/*
 * Offers two ways to change the password as swipeable tabs: a form based on the current password
 * and one based on a verification code. onCreate finds the views, then initViewPagerAdapter builds
 * both fragments and hands them, with the tab titles, to MyProfileTabsFragmentAdapter. It then
 * binds the pager and the tab strip and opens the first tab. setListener makes the title bar's -1
 * position close the screen.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torrario.mamainst.R;
import com.torrario.mamainst.ui.adapter.MyProfileTabsFragmentAdapter;
import com.torrario.mamainst.ui.fragment.BaseFragment;
import com.torrario.mamainst.ui.fragment.PasswordModifyFragment;
import com.torrario.mamainst.ui.fragment.ValidateCodeModifyFragment;
import com.torrario.mamainst.widget.HdTitleBar;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity{


    /**
     * Tab labels, paired with mFragments by index, so their order must match the order in which
     * the fragments are added.
     */
    private String[] mTitles = {"密码修改", "验证码修改"};
    private AdvancedPagerSlidingTabStrip mSlidingTabStrip;

    private BaseFragment passwordModifyFragment;
    private BaseFragment validateCodeModifyFragment;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private HdTitleBar hdTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        mSlidingTabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.advancedPagerSlidingTabStrip);
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        initViewPagerAdapter();
        setListener();
    }

    private void setListener() {
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                switch (position){
                    case -1:
                        finish();
                        break;
                }
            }
        });
    }

    private void initViewPagerAdapter() {

        // Clearing first keeps the list at exactly two fragments if this method runs again.
        mFragments.clear();
        passwordModifyFragment = new PasswordModifyFragment();
        mFragments.add(passwordModifyFragment);
        validateCodeModifyFragment = new ValidateCodeModifyFragment();
        mFragments.add(validateCodeModifyFragment);
        mAdapter = new MyProfileTabsFragmentAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mViewPager.setAdapter(mAdapter);
        mSlidingTabStrip.setViewPager(mViewPager);
        // Page 0, the password form, is shown first.
        mViewPager.setCurrentItem(0);
    }
}
