/*
 * Writes one info line for each load result while rotating through a position's units; attempts
 * and index are printed as given, and the unit through its toString.
 */
package lib.support.common.util;

import lib.common.android.util.Logger;

/**
 * Log lines of the rotation through a position's ad units.
 */
public class RotationLogger {

    public static void logFailure(String tag, int attempts, int index, Object adUnit, String message) {
        Logger.info(tag, "load failed: attempts = " + attempts + ", index = " + index + ", unit = " + adUnit
                + ", message = " + message);
    }

    public static void logSuccess(String tag, Object adUnit) {
        Logger.info(tag, "load success: unit = " + adUnit);
    }
}
