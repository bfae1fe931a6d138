// Stand-in for the resources of the Sunmi library (com.sunmi.library.R), which no registry serves.
// A library's resources merge into the app's, so each name points at the app's resource of that name.
package com.sunmi.library;

public final class R {
    public static final class string {
        public static final int app_name = com.taldavik.delivery.R.string.app_name;
    }
}
