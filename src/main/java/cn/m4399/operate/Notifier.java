package cn.m4399.operate;

/**
 * Tells the user center what is new for the user.
 */
public class Notifier {
    /**
     * Only a flag; it changes only through setNewCoupon.
     */
    private boolean newCoupon;

    public boolean hasNewCoupon() {
        return newCoupon;
    }

    public void setNewCoupon(boolean newCoupon) {
        this.newCoupon = newCoupon;
    }
}
