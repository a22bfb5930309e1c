/*
 * Exposes this package's C2D_MESSAGE permission name as a constant.
 */
package com.oblalia.eoceng;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE="com.oblalia.eoceng.permission.C2D_MESSAGE";
    }
}
