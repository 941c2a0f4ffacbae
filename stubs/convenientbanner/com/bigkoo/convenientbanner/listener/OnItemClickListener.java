package com.bigkoo.convenientbanner.listener;

/**
 * Stand-in for ConvenientBanner's OnItemClickListener (not served by a registry): called with the
 * position of the clicked banner page in the data list.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
