/*
 * Declares the custom permission name string that the app's manifest defines.
 */
package com.torrario.mamainst;

public final class Manifest {
    public static final class permission {
        public static final String mamainst = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.torrario.mamainst";
    }
}
