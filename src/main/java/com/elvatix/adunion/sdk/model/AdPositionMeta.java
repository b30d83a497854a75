/*
 * Wraps the given list without copying it, so later changes to that list show through; toString
 * prints the list after the class name.
 */
package com.elvatix.adunion.sdk.model;

import java.util.List;

/**
 * A position's ad units, in rotation order.
 */
public class AdPositionMeta {
    public final List<AdPosition> adPositions;

    public AdPositionMeta(List<AdPosition> adPositions) {
        this.adPositions = adPositions;
    }

    @Override
    public String toString() {
        return "AdPositionMeta" + adPositions;
    }
}
