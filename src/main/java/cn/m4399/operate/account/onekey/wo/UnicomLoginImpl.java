package cn.m4399.operate.account.onekey.wo;

import cn.m4399.operate.MobileLoginImpl;

/**
 * The one-key login of China Unicom's SIMs: the same sign-in flow, under its own type.
 */
public class UnicomLoginImpl extends MobileLoginImpl {

    @Override
    public String getType() {
        // This type is all that differs from MobileLoginImpl.
        return "unicom";
    }
}
