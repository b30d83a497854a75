/*
 * Checks that AlignTextView turns its content string into plain text with one clickable span, and
 * that tapping the span passes the link's href to the registered listener. The test does not check
 * for a page launch. ContainerLauncher is configured with the application before any view is
 * built.
 */
package cn.m4399.operate.component;

import android.text.Spanned;
import android.text.style.ClickableSpan;

import cn.m4399.operate.AwaitResult;
import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.Res;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlignTextViewTest {

    @Before
    public void setUp() {
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void linkClickReportsItsHrefInsteadOfOpeningIt() throws Exception {
        AlignTextView view = new AlignTextView(RuntimeEnvironment.getApplication());
        AwaitResult<String> clicked = new AwaitResult<>();
        view.setOnALabelClick(clicked);
        // The anchor tag is dropped from the displayed text and becomes a span over its own words,
        // with its href kept for the click.
        view.setContent("Read the <a href=\"copy:QQ123\">service group</a> first",
                Res.color("m4399_ope_color_333333"), 2.0f, 14);

        assertEquals("Read the service group first", view.getText().toString());
        ClickableSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Calling onClick on the only span acts as a user tap, so the AwaitResult should then hold
        // the raw href string.
        links[0].onClick(view);
        assertEquals("copy:QQ123", clicked.await().getData());
    }
}
