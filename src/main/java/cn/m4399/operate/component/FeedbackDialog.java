package cn.m4399.operate.component;

import android.app.Activity;

import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.extension.index.UserCenterWebDialog;
import cn.m4399.operate.ui.base.BaseDialog;

/**
 * The feedback page opened by the "jump-to-feedback" link: the customer-service page of the
 * online config, full screen or in the user centre's web dialog.
 */
public class FeedbackDialog {

    public static void open(Activity activity, boolean fullscreen) {
        // Both variants show the same customer-service URL. Only the frame differs, and the
        // full-screen one uses a default builder.
        String url = SdkManager.getInstance().getConfig().service.url;
        if (fullscreen) {
            new FullscreenHtmlDialog(activity, url, new BaseDialog.DialogBuilder()).show();
        } else {
            new UserCenterWebDialog(activity, Res.getString(Res.string("m4399_ope_feedback_title")), url).show();
        }
    }
}
