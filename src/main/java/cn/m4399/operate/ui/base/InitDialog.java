package cn.m4399.operate.ui.base;

import android.app.Activity;

/**
 * The dialog shown while the SDK's initialisation waits for the user (retry or quit); its buttons
 * leave it open, the caller dismisses it.
 */
public class InitDialog extends BaseDialog {

    /**
     * Adds nothing to BaseDialog; the behaviour comes from the builder it is given.
     */
    public InitDialog(Activity activity, DialogBuilder builder) {
        super(activity, builder);
    }
}
