package com.elvatix.adunion.core.data;

import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.sdk.model.AdPositionMeta;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Answers the positions the game handed to AdSdkManager.init.
 */
public class AdPositionRepository {

    /**
     * Starts empty, so findPosition before init answers null instead of failing.
     */
    private static volatile Map<String, Map<String, List<AdPosition>>> positions = Collections.emptyMap();

    public static void setPositions(Map<String, Map<String, List<AdPosition>>> positions) {
        AdPositionRepository.positions = positions;
    }

    /**
     * @param adType "1" banner, "3" interstitial, "5" reward video, "6" full-screen video
     * @return null when the game gave no such position of that type
     */
    public static AdPositionMeta findPosition(String adType, String positionId) {
        Map<String, List<AdPosition>> byId = positions.get(adType);
        List<AdPosition> units = byId == null ? null : byId.get(positionId);
        // The meta wraps the list that was handed to init without copying it.
        return units == null ? null : new AdPositionMeta(units);
    }
}
