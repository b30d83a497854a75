/*
 * Checks how RotationStrategy steps through a position's ad units. It uses a subclass whose loadAd
 * records unit ids instead of requesting ads. The tests read index and the recorded list directly.
 */
package com.elvatix.adunion.base;

import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.sdk.model.AdPositionMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RotationStrategyTest {

    /**
     * Overrides only loadAd, so loadAt, advance, start and stop run as RotationStrategy defines
     * them.
     */
    private static class Recording extends RotationStrategy {
        final List<String> loaded = new ArrayList<>();

        Recording(AdPositionMeta position) {
            super(position);
        }

        @Override
        protected void loadAd(AdPosition adUnit) {
            loaded.add(adUnit.unitId);
        }
    }

    private static AdPosition unit(String unitId) {
        return new AdPosition("1", unitId, null, 0);
    }

    @Test
    public void advanceLoadsTheNextUnitAndWrapsAround() {
        Recording strategy = new Recording(new AdPositionMeta(Arrays.asList(unit("a"), unit("b"), unit("c"))));

        // index starts at 0 (a); the three advances go to 1 (b), 2 (c) and then wrap to 0 (a),
        // giving four loads and leaving index at 0.
        strategy.loadAt(strategy.index);
        strategy.advance();
        strategy.advance();
        strategy.advance();

        assertEquals(Arrays.asList("a", "b", "c", "a"), strategy.loaded);
        assertEquals(0, strategy.index);
    }

    @Test
    public void aPositionWithoutUnitsLoadsNothing() {
        Recording empty = new Recording(new AdPositionMeta(Collections.<AdPosition>emptyList()));
        // The constructor accepts a null position, which then behaves like a position with no
        // units.
        Recording missing = new Recording(null);

        empty.loadAt(0);
        missing.loadAt(0);

        assertFalse(empty.hasAdUnits());
        assertFalse(missing.hasAdUnits());
        assertTrue(empty.loaded.isEmpty() && missing.loaded.isEmpty());
    }

    @Test
    public void activeFollowsStartAndStop() {
        Recording strategy = new Recording(new AdPositionMeta(Collections.singletonList(unit("a"))));

        // Only isActive is checked here, not whether start loads a unit.
        strategy.start();
        assertTrue(strategy.isActive());
        strategy.stop();
        assertFalse(strategy.isActive());
    }
}
