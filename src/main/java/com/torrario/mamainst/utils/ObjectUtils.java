/*
 * Null-safe equality: the same reference matches, and otherwise actual.equals decides.
 */
package com.torrario.mamainst.utils;

public class ObjectUtils {

    /**
     * 两个对象是否相等，都为 null 时相等
     */
    public static boolean isEquals(Object actual, Object expected) {
        return actual == expected || (actual != null && actual.equals(expected));
    }
}
