/*
 * Backs a fragment pager for bottom tabs with two parallel lists: fragments served to the pager by
 * position, and tab views that callers can map back to a position by identity to pick the matching
 * page.
 */
package com.torrario.mamainst.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torrario.mamainst.ui.fragment.BaseFragment;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.widget.CustomBottomView;

import java.util.List;

public class BottomTabsFragmentAdapter extends FragmentPagerAdapter {

    private List<CustomBottomView> customBottomViews;
    private List<BaseFragment> fragments;

    public BottomTabsFragmentAdapter(FragmentManager fm, List<CustomBottomView> customBottomViews, List<BaseFragment> fragments) {
        super(fm);
        this.customBottomViews = customBottomViews;
        this.fragments = fragments;
    }

    public CustomBottomView getBottomView(int position) {
        // Returns null when CollectionUtils reports the tab list empty; otherwise the position
        // indexes the tab list, which is sized independently of the fragment list.
        return CollectionUtils.isEmpty(customBottomViews) ? null : customBottomViews.get(position);
    }

    public List<CustomBottomView> getCustomBottomViews() {
        return customBottomViews;
    }

    /**
     * 得到customBottomView在tabs中的下标(position)
     *
     * @param customBottomView
     * @return
     */
    public int getCurrentItem(CustomBottomView customBottomView) {
        // Compares by reference, so only the exact view instance matches; an unrecognised view
        // falls back to position 0, the first tab.
        for (int i = 0; i < customBottomViews.size(); i++) {
            if (customBottomView == customBottomViews.get(i)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position) != null ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        // Page count comes from the fragment list alone, so the tab-view list lines up only if
        // callers keep both lists in the same order.
        return fragments.size();
    }
}
