/*
 * Opens a URL either as a fullscreen HTML dialog or as a fragment hosted in an operate activity,
 * choosing by the configured translucency and by a landscape marker in the URL. launch removes the
 * marker and records whether it was present in a static flag. open and onInit both read that flag,
 * so launch must run first, and each new launch overwrites it. onDestroy restores the configured
 * orientation.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cn.m4399.operate.SdkManager;
import cn.m4399.operate.component.FullscreenHtmlDialog;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.TranslucentFragment;
import cn.m4399.operate.ui.base.BaseDialog;
import cn.m4399.operate.support.app.HtmlFragment;

public class OrientationDialog extends TranslucentFragment {
    private static boolean landscape;

    public static void launch(Activity activity, CharSequence title, String url,
                              String tag) {
        landscape = url.contains(orientationParam(tag));
        url = url.replace(orientationParam(tag), "");
        OrientationDialog.open(activity, title == null ? null : title.toString(), url);
    }

    /**
     * 显示一个 fragment 覆盖界面 ui，以此控制方向
     */
    private static void open(Activity owner, String title, String url) {
        boolean translucent = SdkManager.getInstance().getConfig().isTranslucent();

        // The dialog is used when exactly one of translucent and landscape holds. For example, a
        // translucent config with a portrait URL gets the dialog, while translucent with landscape
        // gets the fragment.
        if (translucent && !landscape || !translucent && landscape) {
            new FullscreenHtmlDialog(owner, url, new BaseDialog.DialogBuilder().title(title)).show();
        } else {
            HtmlFragment.builder().fragment(OrientationDialog.class).url(url)
                    .title(title).launch(owner, OperateActivity.class);
        }
    }

    private static String orientationParam(String tag) {
        return "&" + tag + "=landscape";
    }

    @Override
    protected void onInit() {
        super.onInit();
        applyOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        applyOrientation(SdkManager.getInstance().getConfig().getOrientation());
        super.onDestroy();
    }
}
