/*
 * Shows a web page inside a corner-panel fragment, gives the page a JavaScript bridge and closes
 * the panel when the shared close broadcast arrives. The static startFragment launches an
 * HtmlFragment subclass inside OperateActivity. Once the view exists, onViewCreated registers the
 * bridge, makes the activity translucent, registers the dismiss receiver and lays out the parent
 * panel through UserCenterUtils. The static animEnabled flag is shared by every instance and
 * subclass. It sets the translucency answer, whether the landscape slide transition runs, and the
 * flag passed to applyLayout. A tap on the background sends the close broadcast rather than
 * finishing directly, so this fragment closes through its own receiver.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.account.AuthService;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.TranslucentFragment;
import cn.m4399.operate.support.app.HtmlFragment;

import org.json.JSONObject;

public class BaseCornerFragment extends TranslucentFragment {
    /**
     * Static, so a value set by one launcher applies to every instance created afterwards until it
     * is changed again; UserCenterFragment.launch sets it to false.
     */
    protected static boolean animEnabled = false;

    private BroadcastReceiver dismissReceiver;

    /**
     * Builds the HtmlFragment request and launches it in a new OperateActivity; tag becomes the
     * navigation value and themeId the activity theme.
     */
    protected static void startFragment(
            Activity activityContext,
            Class<? extends HtmlFragment> fragment,
            int tag,
            int themeId,
            String title,
            String url
    ) {
        HtmlFragment.builder()
                .fragment(fragment)
                .title(title)
                .navigation(tag)
                .url(url)
                .launch(activityContext, themeId, OperateActivity.class);
    }

    /**
     * The receiver is kept in a field so that onDestroy can unregister the same instance; it
     * listens on the filter from closeIntentFilter.
     */
    private void registerDismissReceiver(Activity activity) {
        dismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any throwable from finish is printed rather than allowed to escape the broadcast
                // callback.
                try {
                    finish();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        activity.registerReceiver(
                dismissReceiver, UserCenterUtils.closeIntentFilter()
        );
    }

    @Override
    protected int getLayoutId() {
        return Res.layout("m4399_ope_uc_general_html");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // In landscape with animation off, the bottom slide transition is applied on close,
        // matching the one set in onCreate.
        if (getActivity() != null && UserCenterUtils.isLandscapeMode() && !animEnabled) {
            getActivity().overridePendingTransition(
                    Res.anim("m4399_ope_dialog_slide_in_bottom"),
                    Res.anim("m4399_ope_dialog_slide_out_bottom")
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate under the same condition as in onFinish, so opening and
        // closing use the same pair of animations.
        if (getActivity() != null && UserCenterUtils.isLandscapeMode() && !animEnabled) {
            getActivity().overridePendingTransition(
                    Res.anim("m4399_ope_dialog_slide_in_bottom"),
                    Res.anim("m4399_ope_dialog_slide_out_bottom")
            );
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The receiver exists only if an activity was present in onViewCreated, and unregistering
        // needs that activity; clearing the field stops a second unregister.
        if (null != dismissReceiver && null != getActivity()) {
            getActivity().unregisterReceiver(dismissReceiver);
            dismissReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Page script reaches AccountActionJsInterface under the name accountAction.
        webView.addJsInterface(new AccountActionJsInterface(), "accountAction");
        makeTranslucent(getActivity());
        if (getActivity() != null) {
            registerDismissReceiver(getActivity());
        }
        // The listener on the outer layout turns a tap outside the content into onBackgroundClick.
        RelativeLayout layout = (RelativeLayout) findViewById(Res.id("m4399_ope_id_rl_parent"));
        layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackgroundClick();
                    }
                }
        );

        // applyLayout gets the same animEnabled flag that chooses the transitions above.
        UserCenterUtils.applyLayout(getActivity(), layout, animEnabled);
    }

    @Override
    protected boolean isTranslucent() {
        // Translucency follows the shared static flag rather than anything set per instance.
        return animEnabled;
    }

    /**
     * Subclasses may override this; the default only broadcasts, and the receiver registered in
     * onViewCreated then calls finish.
     */
    protected void onBackgroundClick() {
        if (null != getActivity()) {
            UserCenterUtils.sendCloseBroadcast(getActivity());
        }
    }

    @Keep
    public static class AccountActionJsInterface {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void kickOut(String params) {
            // The page passes a JSON string whose toast field goes to handleErrorCode with code
            // 606 on the SDK's current activity; a missing toast gives an empty string, and
            // unparsable input is printed and ignored.
            try {
                JSONObject json = new JSONObject(params);
                AuthService.handleErrorCode(
                        SdkManager.getInstance().getActivity(), 606,
                        json.optString("toast")
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
