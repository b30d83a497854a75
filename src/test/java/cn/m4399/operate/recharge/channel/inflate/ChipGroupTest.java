/*
 * Checks ChipGroup's click handling: each child carries its Chip as its tag, and a click reports
 * the child's index to the listener, makes that chip the group's selection and leaves only that
 * child selected.
 */
package cn.m4399.operate.recharge.channel.inflate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChipGroupTest {

    @Test
    public void clickSelectsTheChipAloneTheLastIncluded() {
        ChipGroup group = new ChipGroup(RuntimeEnvironment.getApplication(), null);
        List<Chip> chips = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View child = new View(RuntimeEnvironment.getApplication());
            // A Chip with an empty body is enough, since only its identity is compared.
            Chip chip = new Chip() {
            };
            chips.add(chip);
            child.setTag(chip);
            group.addView(child);
        }
        final List<Integer> clicked = new ArrayList<>();
        group.setItemClickListener(new ChipGroup.OnChipClickListener() {
            @Override
            public void onItemClick(ChipGroup g, View child, int index) {
                clicked.add(index);
            }
        });

        // Clicks child 0 and then child 2: the second report is index 2, the selection is chip 2,
        // and children 0 and 1 end up unselected.
        group.getChildAt(0).performClick();
        group.getChildAt(2).performClick();

        assertEquals(2, (int) clicked.get(1));
        assertSame(chips.get(2), group.getSelection());
        assertTrue(group.getChildAt(2).isSelected());
        assertFalse(group.getChildAt(0).isSelected());
        assertFalse(group.getChildAt(1).isSelected());
    }
}
