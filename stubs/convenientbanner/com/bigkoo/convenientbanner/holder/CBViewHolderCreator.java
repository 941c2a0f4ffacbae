package com.bigkoo.convenientbanner.holder;

/**
 * Stand-in for ConvenientBanner's CBViewHolderCreator (not served by a registry): makes a new
 * Holder for each banner page.
 */
public interface CBViewHolderCreator<VH extends Holder> {
    VH createHolder();
}
