/*
 * Shows a login screen with two tabs in a ViewPager linked to a sliding tab strip: password login
 * first and secure login second. The fragments are created in the same order as mTitles, so each
 * tab title matches its page.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torrario.mamainst.R;
import com.torrario.mamainst.ui.adapter.MyProfileTabsFragmentAdapter;
import com.torrario.mamainst.ui.fragment.BaseFragment;
import com.torrario.mamainst.ui.fragment.PasswordLoginFragment;
import com.torrario.mamainst.ui.fragment.SafetyLoginFragment;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {

    private FragmentPagerAdapter mAdapter;
    private AdvancedPagerSlidingTabStrip mSlidingTabStrip;
    private ViewPager mViewPager;

    private String[] mTitles = {"密码登录", "安全登录"};
    private BaseFragment passwordLoginFragment;
    private BaseFragment safetyLoginFragment;

    private List<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mSlidingTabStrip = (AdvancedPagerSlidingTabStrip) findViewById(R.id.advancedPagerSlidingTabStrip);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        initViewPagerAdapter();

    }


    /**
     * 初始化ViewPager适配器
     */
    private void initViewPagerAdapter() {
        // Clearing first keeps the list at exactly two fragments, aligned by index with the two
        // titles.
        mFragments.clear();

        passwordLoginFragment = new PasswordLoginFragment();
        mFragments.add(passwordLoginFragment);

        safetyLoginFragment = new SafetyLoginFragment();
        mFragments.add(safetyLoginFragment);

        // The adapter pairs mTitles[i] with mFragments.get(i), so both lists must keep the same
        // length and order.
        mAdapter = new MyProfileTabsFragmentAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mViewPager.setAdapter(mAdapter);
        mSlidingTabStrip.setViewPager(mViewPager);
        // Opens on the password-login tab at index 0.
        mViewPager.setCurrentItem(0);
    }

}
