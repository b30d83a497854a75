package cn.m4399.operate.component;

import android.app.Activity;

import cn.m4399.operate.FabPopupController;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.recharge.RechargeManager;

/**
 * Installs the SDK's components on the game once its start has succeeded.
 */
public class Components {
    private static FabPopupController fabPopup;

    /**
     * The floating ball's controller follows the logins from here on; a later start keeps it.
     */
    public static void install(Activity activity) {
        // One controller per process. Later installs reuse it, but the recharge data is refreshed
        // on every install.
        if (fabPopup == null) {
            fabPopup = new FabPopupController(SdkManager.getInstance().getAccountManager());
        }
        RechargeManager.getInstance().refresh();
    }
}
