/*
 * Loads the settings rows first and acts only in the callback. On success it shows a
 * UserCenterDialog built from the loaded Settings; on failure it toasts the result's message. The
 * dialog is therefore opened only with data in hand.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.Toaster;

/**
 * Opens the personal settings dialog once its rows are loaded.
 */
public class PersonCenterLauncher {
    public static void open(final Activity activity) {
        SettingsProvider.load(activity, new Callback<SettingsProvider.Settings>() {
            @Override
            public void onResult(Result<SettingsProvider.Settings> result) {
                if (result.isSuccess()) {
                    new UserCenterDialog(activity, result.getData()).show();
                } else {
                    Toaster.show(result.getMessage());
                }
            }
        });
    }
}
