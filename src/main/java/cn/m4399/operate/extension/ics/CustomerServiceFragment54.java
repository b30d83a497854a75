package cn.m4399.operate.extension.ics;

import android.text.TextUtils;

import cn.m4399.operate.component.CustomerServiceLauncher;

/**
 * The "54" customer-service page: also applies the orientation its launch url asked for
 * (CustomerServiceLauncher.orientation, an ActivityInfo.SCREEN_ORIENTATION_* number).
 */
public class CustomerServiceFragment54 extends CustomerServiceFragment {

    @Override
    protected void onInit() {
        super.onInit();
        String orientation = CustomerServiceLauncher.orientation;
        // Only an optionally negative run of digits is applied. Any other value leaves the
        // activity's orientation unchanged.
        if (!TextUtils.isEmpty(orientation) && orientation.matches("-?\\d+")) {
            applyOrientation(Integer.parseInt(orientation));
        }
    }
}
