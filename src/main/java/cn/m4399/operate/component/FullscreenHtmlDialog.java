package cn.m4399.operate.component;

import android.app.Activity;
import android.view.ViewGroup;

import cn.m4399.operate.Res;
import cn.m4399.operate.Tracker;
import cn.m4399.operate.ui.base.BaseDialog;
import cn.m4399.operate.ui.base.CustomDialog;

/**
 * 全屏的 HTML 对话框
 */

public class FullscreenHtmlDialog extends CustomDialog {
    public FullscreenHtmlDialog(Activity activity, String url, BaseDialog.DialogBuilder builder) {
        // The navigation argument is always 0 here (the bar shows the builder's title); the theme,
        // the shared HTML layout, full width and cancelable(true) are set on the builder.
        super(activity, url, 0, builder
                .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .layout(Res.layout("m4399_ope_support_fragment_html"))
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .cancelable(true));
        setOwnerActivity(activity);
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        // The tracker attaches only after the content is ready, so the dialog window it handles
        // already exists.
        Tracker.attachDialog(this);
    }
}
