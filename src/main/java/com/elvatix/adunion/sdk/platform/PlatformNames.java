/*
 * Maps the codes "1", "3" and "5" to display names; any other code, null included, gives "unknown
 * (code)", e.g. "unknown (7)" or "unknown (null)".
 */
package com.elvatix.adunion.sdk.platform;

/**
 * Display names of the platform codes.
 */
public class PlatformNames {

    public static String getDisplayName(String platformCode) {
        if ("1".equals(platformCode)) {
            return "GDT";
        }
        if ("3".equals(platformCode)) {
            return "Mintegral";
        }
        if ("5".equals(platformCode)) {
            return "Pangle";
        }
        return "unknown (" + platformCode + ")";
    }
}
