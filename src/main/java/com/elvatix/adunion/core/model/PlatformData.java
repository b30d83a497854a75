package com.elvatix.adunion.core.model;

/**
 * One ad platform's init data.
 */
public class PlatformData {
    /**
     * "1" GDT, "3" Mintegral, "5" Pangle
     */
    public final String platformId;
    public final String appId;
    /**
     * Mintegral only; null for the other platforms.
     */
    public final String appKey;

    /**
     * Values are kept as given, with no checks.
     */
    public PlatformData(String platformId, String appId, String appKey) {
        this.platformId = platformId;
        this.appId = appId;
        this.appKey = appKey;
    }
}
