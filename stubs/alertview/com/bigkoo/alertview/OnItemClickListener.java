package com.bigkoo.alertview;

/**
 * Stand-in for bigkoo AlertView's OnItemClickListener (not served by a registry): called with the
 * AlertView and the position of the clicked button, AlertView.CANCELPOSITION (-1) for cancel.
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
