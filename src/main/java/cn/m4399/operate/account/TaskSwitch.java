package cn.m4399.operate.account;

import cn.m4399.operate.Logger;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;

/**
 * The SDK's switch of account tasks ({@link SdkManager#switchFlag}): off while the SDK is busy with
 * one (a login, the user centre), on again once a login ends, with the user it leaves.
 */
class TaskSwitch {

    /**
     * The user and recheck are only logged. The switch is turned on whatever they are.
     */
    static void update(UserInfo user, boolean recheck) {
        Logger.debug("account task ended: %s, recheck=%s", user, recheck);
        SdkManager.getInstance().switchFlag.setEnabled(true);
    }

    /**
     * busy = true turns the switch off, and busy = false turns it back on.
     */
    static void setBusy(boolean busy) {
        SdkManager.getInstance().switchFlag.setEnabled(!busy);
    }
}
