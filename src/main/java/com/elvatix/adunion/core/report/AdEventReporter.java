/*
 * Turns each ad event of a unit into one info log line. Every public method only picks the event
 * word and passes the unit and ad type to report.
 */
package com.elvatix.adunion.core.report;

import com.elvatix.adunion.sdk.model.AdPosition;

import lib.common.android.util.Logger;

/**
 * Ad events of a unit; no report endpoint is known, so they go to the log.
 */
public class AdEventReporter {
    private static final String TAG = "AdEventReporter";

    public static void reportRequest(AdPosition unit, String adType) {
        report("request", unit, adType);
    }

    public static void reportLoadSuccess(AdPosition unit, String adType) {
        report("load success", unit, adType);
    }

    public static void reportShow(AdPosition unit, String adType) {
        report("show", unit, adType);
    }

    public static void reportExposure(AdPosition unit, String adType) {
        report("exposure", unit, adType);
    }

    public static void reportClick(AdPosition unit, String adType) {
        report("click", unit, adType);
    }

    public static void reportComplete(AdPosition unit, String adType) {
        report("complete", unit, adType);
    }

    public static void reportClose(AdPosition unit, String adType) {
        report("close", unit, adType);
    }

    public static void reportError(AdPosition unit, String adType) {
        report("error", unit, adType);
    }

    /**
     * The unit is printed through AdPosition.toString, e.g. "click: adType = 3, unit =
     * AdPosition{platform=1, ...}"; a null unit prints as "null".
     */
    private static void report(String event, AdPosition unit, String adType) {
        Logger.info(TAG, event + ": adType = " + adType + ", unit = " + unit);
    }
}
