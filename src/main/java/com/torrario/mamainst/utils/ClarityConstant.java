/*
 * String codes for the three clarity levels, named S, H and G.
 */
package com.torrario.mamainst.utils;

public class ClarityConstant {
    public static final String Clarity_S="s";
    public static final String Clarity_H="h";
    public static final String Clarity_G="g";
}
