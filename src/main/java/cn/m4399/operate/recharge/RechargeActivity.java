/*
 * Hosts the pay panel. onCreate sets the screen orientation from the SDK config. Both finish and
 * onDestroy call release, which cancels the current recharge through RechargeManager. The released
 * flag lets that cancel run once, even when both paths are reached.
 */
package cn.m4399.operate.recharge;

import android.annotation.SuppressLint;
import android.os.Bundle;

import cn.m4399.operate.SdkManager;
import cn.m4399.operate.ui.base.BaseActivity;

/**
 * Pay panel activity.
 */
public class RechargeActivity extends BaseActivity {
    private boolean released;

    private void release() {
        if (released) return;

        RechargeManager.getInstance().cancel();
        released = true;
    }

    @Override
    public void finish() {
        super.finish();

        release();
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(SdkManager.getInstance().getConfig().getOrientation());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        release();
    }
}
