/*
 * Holds the reporting flag and the ad unit that subclasses read; the no-argument constructor
 * leaves reporting off, because boolean fields default to false.
 */
package com.elvatix.adunion.base;

import com.elvatix.adunion.sdk.model.AdPosition;

/**
 * 广告持有者实体类
 */
public class AdHolder {

    protected boolean reportEnabled;
    protected AdPosition adUnit;

    public AdHolder() {
    }

    public AdHolder(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public void setAdUnit(AdPosition adUnit) {
        this.adUnit = adUnit;
    }

}
