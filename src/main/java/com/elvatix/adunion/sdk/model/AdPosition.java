package com.elvatix.adunion.sdk.model;

/**
 * One ad unit of a position: the platform and its ids.
 */
public class AdPosition {
    /**
     * "1" GDT, "3" Mintegral, "5" Pangle
     */
    public final String platform;
    /**
     * The platform's ad id (GDT posId, Pangle code id, Mintegral unit id).
     */
    public final String unitId;
    /**
     * Mintegral placement id; null for the other platforms.
     */
    public final String placementId;
    /**
     * Shortest time between two requests of this unit, in milliseconds; 0 for none.
     */
    public final long intervalMillis;

    /**
     * Values are kept as given, with no checks.
     */
    public AdPosition(String platform, String unitId, String placementId, long intervalMillis) {
        this.platform = platform;
        this.unitId = unitId;
        this.placementId = placementId;
        this.intervalMillis = intervalMillis;
    }

    /**
     * Platform "3", placement "p1", unit "u2" gives "3_p1_u2". With a null placement it gives
     * "1_null_u2".
     */
    public String getCacheKey() {
        return platform + "_" + placementId + "_" + unitId;
    }

    @Override
    public String toString() {
        return "AdPosition{platform=" + platform + ", unitId=" + unitId + ", placementId=" + placementId
                + ", intervalMillis=" + intervalMillis + "}";
    }
}
