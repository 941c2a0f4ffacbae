/*
 * Keeps bottom tab views and a ViewPager in step in both directions. setViewPager adds a page
 * listener that, on page selection, marks that page's tab selected and all others normal, and
 * attaches one shared click listener to every tab the adapter supplies. Clicking an unselected tab
 * recolours the tabs the same way, then moves the pager to that tab's page. Both directions act
 * only when the pager's adapter is a BottomTabsFragmentAdapter, which supplies the tab views and
 * maps a tab to its page, so setViewPager must be called after the adapter is set.
 */
package com.torrario.mamainst.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrario.mamainst.ui.adapter.BottomTabsFragmentAdapter;

import java.util.List;

public class BottomTabLayout extends RelativeLayout {
    private static final String TAG = BottomTabLayout.class.getSimpleName();
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public BottomTabLayout(Context context) {
        super(context);
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Reaches only direct children that are CustomBottomView; tabs nested deeper get no listener.
     */
    private void setChildViewListener() {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = this.getChildAt(i);
            if(view instanceof CustomBottomView) {
                CustomBottomView childView = (CustomBottomView) view;
                childView.setOnClickListener(mBottomTabViewClickListener);
            }
        }
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The adapter is read on each selection, so a replaced adapter is honoured;
                    // any other adapter type leaves every tab unchanged.
                    PagerAdapter pagerAdapter = mViewPager.getAdapter();
                    if(pagerAdapter instanceof BottomTabsFragmentAdapter) {
                        BottomTabsFragmentAdapter adapter = (BottomTabsFragmentAdapter) pagerAdapter;
                        CustomBottomView bottomView = adapter.getBottomView(position);
                        // If the selected page has no tab view, the other tabs are not reset
                        // either.
                        if(bottomView != null) {
                            bottomView.changeColorSelected();
                            for (int i = 0; i < adapter.getCount(); i++) {
                                if (i != position) {
                                    CustomBottomView itemView = adapter.getBottomView(i);
                                    if(itemView != null)
                                        itemView.changeColorNormal();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            PagerAdapter pagerAdapter = mViewPager.getAdapter();
            if(pagerAdapter instanceof BottomTabsFragmentAdapter) {
                BottomTabsFragmentAdapter adapter = (BottomTabsFragmentAdapter) pagerAdapter;
                List<CustomBottomView> bottomViewList = adapter.getCustomBottomViews();
                // A null or empty list returns early, which also skips selecting the first page
                // below.
                if(bottomViewList == null || bottomViewList.size() == 0)
                    return;
                for (CustomBottomView bottomView : bottomViewList) {
                    bottomView.setOnClickListener(mBottomTabViewClickListener);
                }
            }
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Clicking the tab that is already selected, or any view that isn't a CustomBottomView,
     * returns at once with no recolour and no page change.
     */
    private final OnClickListener mBottomTabViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //判断点击的点是否一样，不一样在置换颜色
            if(v instanceof CustomBottomView) {
                CustomBottomView clickView = (CustomBottomView) v;
                //首先判断
                if(!clickView.isSelected()) {
                    clickView.changeColorSelected();
                }else {
                    return;
                }
            }else {
                return;
            }

            PagerAdapter pagerAdapter = mViewPager.getAdapter();
            if(pagerAdapter instanceof BottomTabsFragmentAdapter) {
                BottomTabsFragmentAdapter adapter = (BottomTabsFragmentAdapter) pagerAdapter;
                List<CustomBottomView> list = adapter.getCustomBottomViews();
                int count = list.size();

                for (int i = 0; i < count; i++) {
                    CustomBottomView childView = list.get(i);
                    // Compared by identity, so every tab except the clicked one is reset to
                    // normal.
                    if(childView != v) {
                        childView.changeColorNormal();
                    }

                }
                // The page index comes from the adapter's lookup of the clicked tab;
                // setCurrentItem then fires onPageSelected, whose repeat recolouring does nothing
                // because the colour methods only act when the state changes.
                int selectedItem = ((BottomTabsFragmentAdapter) pagerAdapter).getCurrentItem((CustomBottomView) v);
                mViewPager.setCurrentItem(selectedItem);
            }
        }
    };

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
        }
    }

}
