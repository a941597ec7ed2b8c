/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.nortadex.ramazanimsakiyesi;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.nortadex.ramazanimsakiyesi.permission.C2D_MESSAGE";
    }
}
