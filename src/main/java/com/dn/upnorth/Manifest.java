/*
 * Holds the app's cloud-to-device message permission name as a string constant.
 */
package com.dn.upnorth;

public final class Manifest {

    /**
     * Permissions.
     */
    public static final class permission {
        public static final String C2D_MESSAGE =
                "com.dn.upnorth.permission.C2D_MESSAGE";
    }
}
