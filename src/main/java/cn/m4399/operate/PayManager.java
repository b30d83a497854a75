package cn.m4399.operate;

/**
 * The state of the pay screens of the logged-in user.
 */
public class PayManager {
    private final AccountManager accountManager;
    private boolean suspended;
    private boolean destroyed;

    /**
     * Both flags start false and change only through their setters.
     */
    public PayManager(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }
}
