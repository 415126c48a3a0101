/*
 * Holds the name of the app's push-receive permission as a string constant.
 */
package com.lorlenor.android.owner;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.lorlenor.android.owner.permission.MIPUSH_RECEIVE";
    }
}
