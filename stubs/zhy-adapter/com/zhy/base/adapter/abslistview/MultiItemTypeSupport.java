package com.zhy.base.adapter.abslistview;

/**
 * Stand-in for the zhy base-adapter MultiItemTypeSupport (not served by a registry): tells a
 * MultiItemCommonAdapter which layout and view type each row has.
 */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int position, T t);
}
