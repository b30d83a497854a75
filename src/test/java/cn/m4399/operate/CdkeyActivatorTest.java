/*
 * Robolectric tests of the CDKEY activation flow. Each test starts the fixture with the shared
 * config plus an activation block and the CDKEY stub routes, then calls CdkeyActivator.start. It
 * then reads the dialog Robolectric saw last and clicks that dialog's views by resource id.
 * Results that reach the activation callback are collected in heard, and the server's request log
 * shows whether a key check was sent. No test reaches a successful activation.
 */
package cn.m4399.operate;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.extension.index.UserCenterWebDialog;
import cn.m4399.operate.stub.CdkeyRoutes;
import cn.m4399.operate.stub.StubServer;
import cn.m4399.operate.ui.base.MessageDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The CDKEY gate holds: these tests show its dialogs and refusals; none of them passes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CdkeyActivatorTest {
    private final ExtFixture fixture = new ExtFixture();
    /**
     * Holds each callback result as "code:msg"; an empty list means the callback never fired.
     */
    private final List<String> heard = new ArrayList<>();
    private final CdkeyActivator.ActivationCallback listener = new CdkeyActivator.ActivationCallback() {
        @Override
        public void onResult(int code, String msg) {
            heard.add(code + ":" + msg);
        }
    };

    @After
    public void tearDown() {
        // Stops the fixture after each test so the next test starts fresh.
        fixture.stop();
    }

    private void start(JSONObject activation) throws Exception {
        fixture.start(CoreFixtures.config("42").put("activation", activation), new CdkeyRoutes());
    }

    /**
     * Builds an enabled activation block of the given type, with the dialog texts the tests
     * compare against and the zone and gift pages.
     */
    private static JSONObject activation(int type) throws Exception {
        return new JSONObject().put("enabled", true).put("type", type)
                .put("zone_url", "https://m.example/zone/42").put("gift_id", "g9").put("gift_url", "https://m.example/gift/g9")
                .put("dialog_title", "Enter your CDKEY").put("get_cdk_text", "Get one").put("confirm_text", "Activate");
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(Res.id(id)).performClick();
    }

    /**
     * True once any recorded request path ends with cdkey-check.html, no matter how many requests
     * were sent.
     */
    private boolean sentCdkeyCheck() {
        for (StubServer.Request request : fixture.server.requests()) {
            if (request.path.endsWith("cdkey-check.html")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void inputDialogShowsConfigTextsAndRefusesBadKeysWithoutSending() throws Exception {
        start(activation(3));
        CdkeyActivator.start(fixture.game, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enter your CDKEY", text(dialog, "m4399_ea_activation_id_tv_dialog_title"));
        assertEquals("Get one", text(dialog, "m4399_ea_activation_id_tv_dialog_get_cdk_text"));
        assertEquals("Activate", text(dialog, "m4399_ea_activation_id_tv_dialog_confirm_text"));

        // Confirming with an empty input is expected to give the "empty" toast and leave the
        // dialog open.
        click(dialog, "m4399_ea_activation_id_btn_dialog_confirm");
        FloatFixture.settle();
        assertEquals(Res.getString(Res.string("m4399_ea_activation_empty")), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(Res.id("m4399_ea_activation_id_cdk_edt_dialog_input"))).setText("ABCDEFGHIJ!");
        // An 11-character key ending in "!" has to be refused locally as invalid. The checks after
        // it show that nothing went to the server, no callback fired and the activated flag in
        // Prefs stayed false.
        click(dialog, "m4399_ea_activation_id_btn_dialog_confirm");
        FloatFixture.settle();
        assertEquals(Res.getString(Res.string("m4399_ea_activation_invalid")), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(sentCdkeyCheck());
        assertTrue(heard.isEmpty());
        assertFalse(Prefs.getBoolean("ea_activated", false));
    }

    @Test
    public void getCdkOpensThePageTheTypeNames() throws Exception {
        start(activation(3));
        CdkeyActivator.start(fixture.game, listener);
        Dialog input = ShadowDialog.getLatestDialog();
        // Type 3 opens the zone url in a UserCenterWebDialog while the input dialog stays open;
        // the check reads the url that web view loaded last.
        click(input, "m4399_ea_activation_id_btn_dialog_get_cdk");
        WebView page = (WebView) ExtFixture.dialog(UserCenterWebDialog.class).findViewById(Res.id("m4399_native_webview"));
        assertEquals("https://m.example/zone/42", shadowOf(page).getLastLoadedUrl());
        assertTrue(input.isShowing());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void unknownTypeToastsAndOpensNothing() throws Exception {
        // The activator does not know type 9. The get-cdk click gives the "type unknown" toast,
        // and the input dialog is still the latest dialog, so nothing new opened.
        start(activation(9));
        CdkeyActivator.start(fixture.game, listener);
        Dialog input = ShadowDialog.getLatestDialog();
        click(input, "m4399_ea_activation_id_btn_dialog_get_cdk");
        FloatFixture.settle();
        assertEquals(Res.getString(Res.string("m4399_ea_activation_type_unknown")), ShadowToast.getTextOfLatestToast());
        assertEquals(input, ShadowDialog.getLatestDialog());
    }

    @Test
    public void activatableConfigWithoutTheGameShowsTheOpenGameDialog() throws Exception {
        // Type 1 comes with open_url and the open-game texts. With the game absent, start shows a
        // MessageDialog with the open-game message instead of the input dialog.
        start(activation(1).put("open_url", "https://m.example/open/42").put("open_game_message", "Open the game to play")
                .put("open_game_title", "Open"));
        CdkeyActivator.start(fixture.game, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Open the game to play", text(dialog, "m4399_ope_id_tv_message"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void isValidCdkeyRefusesShortKeysAndBadCheckCharacters() throws Exception {
        start(activation(3));
        // Three keys are refused: a null key, a 9-character key, and a 10-character body followed
        // by the wrong check character.
        assertFalse(CdkeyActivator.isValidCdkey(null));
        assertFalse(CdkeyActivator.isValidCdkey("ABCDEFGH1"));
        String body = "ABCDEFGHIJ";
        // The check character comes from the first character of the body's signature, so adding 1
        // to it gives a key whose check cannot match.
        char check = Crypto.sign(body).charAt(0);
        assertFalse(CdkeyActivator.isValidCdkey(body + (char) (check + 1)));
    }
}
