/*
 * Enumerates refresh swipe directions, each tied to an int code that getFromInt maps back to a
 * constant.
 */
package com.torrario.mamainst.address.view;

public enum SwipyRefreshLayoutDirection {
    TOP(0), BOTTOM(1), BOTH(2);

    private int mValue;

    SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }

    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection position : SwipyRefreshLayoutDirection.values()) {
            if (position.mValue == value) {
                return position;
            }
        }

        // Any code other than 0, 1 or 2 falls back to BOTH; for example 5 yields BOTH.
        return BOTH;
    }


}
