package cn.m4399.operate.account.notice;

import cn.m4399.operate.coupon.VipNotice;

/**
 * The pop-ups shown to a logged-in user; it is told each change of the login.
 */
public class PopupWindowManager {
    private static final PopupWindowManager INSTANCE = new PopupWindowManager();

    public static PopupWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only a change to logged in fetches the VIP notice, anew each time. A logout does nothing
     * here.
     */
    public void onLoginChanged(boolean loggedIn) {
        if (loggedIn) {
            new VipNotice().fetchNotice();
        }
    }
}
