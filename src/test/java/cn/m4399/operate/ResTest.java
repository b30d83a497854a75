/*
 * Checks that Res turns resource names into ids at runtime for strings, layouts, view ids and
 * styles, and that an unknown name gives 0. setUp gives the container the application context
 * before each test.
 */
package cn.m4399.operate;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResTest {

    @Before
    public void setUp() {
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void stringFoundByNameAndFormatted() {
        int id = Res.string("m4399_ope_close_count");

        assertNotEquals(0, id);
        String pattern = Res.getString("m4399_ope_close_count");
        assertEquals(RuntimeEnvironment.getApplication().getString(id), pattern);
        // Res.format must give the same text as String.format applied to the pattern looked up by
        // name. With argument 5L, the result contains 5.
        assertEquals(String.format(pattern, 5L), Res.format(id, 5L));
        assertTrue(Res.format(id, 5L).contains("5"));
    }

    @Test
    public void layoutInflatesWithViewFoundById() {
        View item = ContainerLauncher.inflate(Res.layout("m4399_ope_vip_upgrade_item"));

        assertNotNull(item.findViewById(Res.id("m4399_ope_vip_upgrade_desc")));
    }

    @Test
    public void dottedStyleNameIsFound() {
        // A style name containing dots is found as written.
        assertNotEquals(0, Res.style("m4399.Theme.Dialog.Base"));
    }

    @Test
    public void unknownNameGivesNoId() {
        // A missing name gives 0 rather than an exception, so callers have to check for 0 before
        // using the id.
        assertEquals(0, Res.string("m4399_no_such_string"));
        assertEquals(0, Res.id("m4399_no_such_view"));
    }
}
