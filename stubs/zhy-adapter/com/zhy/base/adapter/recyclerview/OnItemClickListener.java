package com.zhy.base.adapter.recyclerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the zhy base-adapter RecyclerView OnItemClickListener (not served by a registry):
 * called with the RecyclerView, the item view, its data item and its position.
 */
public interface OnItemClickListener<T> {
    void onItemClick(ViewGroup parent, View view, T t, int position);

    boolean onItemLongClick(ViewGroup parent, View view, T t, int position);
}
