/*
 * Checks, under Robolectric, how a MessageDialog built from a BaseDialog.DialogBuilder shows its
 * title, message and buttons, passes button clicks to listeners, sizes its window and answers the
 * back key. Before each test, ContainerLauncher is set up on the test application and a fresh
 * Activity is built. Each test then shows one or two dialogs and reads their views back by
 * resource name through Res.
 */
package cn.m4399.operate.ui.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.Res;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {
    private Activity activity;
    private final List<Integer> clicks = new ArrayList<>();
    private final DialogInterface.OnClickListener recorder = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicks.add(which);
        }
    };

    @Before
    public void setUp() {
        // Runs before every test, on the Robolectric application, ahead of building the Activity
        // and any dialog the test makes.
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Finds a view by its resource name through Res.id and returns its text; a view that is not a
     * TextView fails with ClassCastException.
     */
    private String text(BaseDialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }

    @Test
    public void buttonsShowTheirTextAndReportWhichWasClicked() {
        // The negative button is set with negative(...) and the positive with
        // setPositiveButton(...); both share one recorder, so the list keeps the order of the
        // clicks.
        MessageDialog dialog = new MessageDialog(activity, new BaseDialog.DialogBuilder()
                .title("Update")
                .setPositiveButton("Install", recorder)
                .negative("Later", recorder), "A new version is ready");
        dialog.show();

        assertEquals("Update", text(dialog, "m4399_ope_id_tv_title"));
        assertEquals("A new version is ready", text(dialog, "m4399_ope_id_tv_message"));
        assertEquals("Install", text(dialog, "m4399_ope_id_btn_positive"));
        // The negative button's text is read from the view with id m4399_ope_id_btn_navigate.
        assertEquals("Later", text(dialog, "m4399_ope_id_btn_navigate"));

        // Clicks negative first and then positive, so the recorder holds BUTTON_NEGATIVE at index
        // 0 and BUTTON_POSITIVE at index 1.
        dialog.findViewById(Res.id("m4399_ope_id_btn_navigate")).performClick();
        dialog.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(0));
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(1));
        // The listener decides: a click alone leaves the dialog open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void unsetButtonIsHiddenAndButtonWithoutListenerCloses() {
        // Only the positive button is set, from a string resource id rather than text and with a
        // null listener; no title is given.
        MessageDialog dialog = new MessageDialog(activity, new BaseDialog.DialogBuilder()
                .setPositiveButton(Res.string("m4399_action_confirm"), null), "Done");
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(Res.id("m4399_ope_id_btn_navigate")).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(Res.id("m4399_ope_id_tv_title")).getVisibility());
        // The button shows the resolved string, so an int passed to setPositiveButton is taken as
        // a string resource id.
        assertEquals(Res.getString(Res.string("m4399_action_confirm")), text(dialog, "m4399_ope_id_btn_positive"));

        // With a null listener the click dismisses the dialog, while in the previous test a
        // listener kept it open.
        dialog.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void widthIsADimenResourceOrALayoutSize() {
        // width(...) takes either a dimen resource id, which the window gets as pixels, or a
        // LayoutParams size such as MATCH_PARENT (-1), which it keeps as given.
        MessageDialog fixed = new MessageDialog(activity, new BaseDialog.DialogBuilder()
                .width(Res.dimen("m4399_ope_dialog_width_304")), "Fixed");
        fixed.show();
        MessageDialog full = new MessageDialog(activity, new BaseDialog.DialogBuilder()
                .width(ViewGroup.LayoutParams.MATCH_PARENT), "Full");
        full.show();

        // The expected width is the dimen resolved to whole pixels by getDimensionPixelSize.
        assertEquals(activity.getResources().getDimensionPixelSize(Res.dimen("m4399_ope_dialog_width_304")),
                fixed.getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.getWindow().getAttributes().width);
    }

    @Test
    public void notCancelableDialogIgnoresBack() {
        MessageDialog dialog = new MessageDialog(activity, new BaseDialog.DialogBuilder()
                .cancelable(false).setPositiveButton("OK", recorder), "Stay");
        dialog.show();

        // Calls onBackPressed directly instead of sending a key event.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cancelableIsTheDefaultAndBackCancels() {
        final List<DialogInterface> cancelled = new ArrayList<>();
        // The builder never calls cancelable(...), so this dialog has the default setting.
        MessageDialog dialog = new MessageDialog(activity, new BaseDialog.DialogBuilder(), "Go");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancelled.add(d);
            }
        });
        dialog.show();

        dialog.onBackPressed();
        // Dialog delivers its cancel callback through a message, so the main looper must run
        // before the listener has been called.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The listener receives the dialog itself as its DialogInterface.
        assertSame(dialog, cancelled.get(0));
    }
}
