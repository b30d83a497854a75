package cn.m4399.operate;

import android.app.Activity;

/**
 * The one-key login page: it shows the masked number and the carrier's name and terms, and runs
 * {@code confirm} when the user agrees to log in with that number.
 */
public interface LoginUi {
    /**
     * The token request starts only when confirm runs.
     */
    void show(Activity activity, String maskedNumber, CarrierType carrier, Runnable confirm);
}
