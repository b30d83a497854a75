/*
 * Shared helpers for the user-center screens: a dp-to-pixel converter, a close broadcast whose
 * action and filter come from one constant so senders and receivers match, and large-screen
 * padding of a dialog root. The padding is computed once into static fields and reused by later
 * calls.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Res;
import cn.m4399.operate.AppConfig;
import cn.m4399.operate.SdkManager;

public class UserCenterUtils {
    /**
     * The package-name prefix makes the action string differ per host app.
     */
    private static final String closeAction = AppUtils.getAppInfo().packageName + "close.user.center.html.dialog";
    private static int horizontalPadding, verticalPadding;

    /**
     * Converts dp to px.
     *
     * @param value Value of dp.
     * @return Value of px.
     */
    public static int dpToPx(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Res.getResources()
                .getDisplayMetrics());
    }

    public static IntentFilter closeIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(closeAction);
        return filter;
    }

    public static void sendCloseBroadcast(Activity activity) {
        activity.sendBroadcast(new Intent(closeAction));
    }

    /**
     * 给界面布局加入偏移
     */
    public static void applyLayout(final Activity activity, final View owner, final boolean force) {
        final CornerLinearLayout content = (CornerLinearLayout) owner.findViewById(Res.id("m4399_ope_id_ll_container"));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不响应底部容器上的点击事件
            }
        });

        // force keeps the corners square and also skips all padding below; padding is skipped as
        // well on screens that are not large.
        content.setRoundingDisabled(force);

        if (force || !ActivityUtils.isLargeScreen(activity)) {
            return;
        }

        boolean portrait = isPortraitMode();

        // 偏移值只计算一次并缓存
        if (verticalPadding == 0) {
            // Zero means not yet computed, so the orientation seen on the first call fixes both
            // values. Example: a 1600x2560 portrait screen gives sw 1600, sh 2560,
            // horizontalPadding 700 and verticalPadding 480.
            int w = Res.getScreenWidth(), h = Res.getScreenHeight();
            int sw = portrait ? Math.min(w, h) : Math.max(w, h), sh = portrait ? Math.max(w, h) : Math
                    .min(w, h);
            horizontalPadding = sw * 7 / 16;
            verticalPadding = sh * 3 / 16;
        }

        // Portrait pads only the top and landscape only the left.
        owner.setPadding(portrait ? 0 : horizontalPadding, portrait ? verticalPadding : 0, 0, 0);
    }

    public static boolean isLandscapeMode() {
        return !isPortraitMode();
    }

    /**
     * 通过配置判断用户中心页面是否为竖屏
     */
    public static boolean isPortraitMode() {
        SdkManager sdk = SdkManager.getInstance();
        // A missing SDK or config counts as landscape.
        if (sdk == null) {
            return false;
        }

        AppConfig config = sdk.getConfig();
        if (config == null) {
            return false;
        }

        int orientation = config.getOrientation();
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }
}
