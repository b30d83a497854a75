/*
 * Keeps a cursor over one position's list of ad units. loadAt hands the unit at the cursor to the
 * subclass's loadAd, and advance moves the cursor with wrap-around and loads again. start and stop
 * set the active flag that isActive exposes. The unit list and count are fixed when the strategy
 * is constructed.
 */
package com.elvatix.adunion.base;

import android.util.Log;

import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.sdk.model.AdPositionMeta;

import java.util.List;

/**
 * 广告轮询策略
 * 决定载入哪个广告
 * 以及改变下次载入哪个广告的逻辑
 */
public abstract class RotationStrategy {
    /**
     * 当前广告进行到第几个
     */
    protected int index = 0;
    /**
     * Passed to the rotation logger on failures but never changed in this class.
     */
    protected int attempts = 0;
    /**
     * 该广告位的轮询广告个数
     */
    protected int count = 0;
    protected AdPositionMeta position;
    /**
     * 表示当前是否有已加载好的广告
     */
    protected boolean active = false;
    protected List<AdPosition> adUnits;

    public RotationStrategy(AdPositionMeta position) {
        this.position = position;
        // A null position leaves adUnits null and count 0, so hasAdUnits is false and loadAt does
        // nothing.
        if (position != null) {
            adUnits = position.adPositions;
            count = adUnits.size();
        }
    }

    /**
     * 根据当前位置确定要加载哪个广告
     */
    protected void loadAt(int index) {
        if (hasAdUnits()) {
            AdPosition adUnit = adUnits.get(index);
            Log.i("strategy", "index className =" + adUnit + ", index =" + index);
            loadAd(adUnit);
        }
    }

    protected abstract void loadAd(AdPosition adUnit);

    /**
     * 是否有广告可以轮询
     */
    protected boolean hasAdUnits() {
        return adUnits != null && !adUnits.isEmpty();
    }

    /**
     * 推进位置，选择下一个广告
     */
    protected void advance() {
        index += 1;
        // With count 3, index 2 becomes 3 and wraps back to 0.
        if (index >= count) {
            index = 0;
        }
        loadAt(index);
    }

    public boolean isActive() {
        return active;
    }

    protected void start() {
        active = true;
    }

    protected void stop() {
        active = false;
    }
}
