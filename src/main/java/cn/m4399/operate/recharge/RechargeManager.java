/*
 * Single shared entry point for payments: holds the data manager, the caller's pay callback and
 * whether a recharge is in progress. cancel builds a PayResult with code 1 and a cancelled
 * message, then delivers it. getConfig, getChannel and refresh forward to RechargeDataManager.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.AbstractBase;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.recharge.order.channel.PayChannel;
import cn.m4399.operate.recharge.result.PayResult;

/**
 * Responsible for processing all of the payment and the order.
 */
public class RechargeManager {
    private static final RechargeManager INSTANCE = new RechargeManager();

    private final RechargeDataManager dataManager = new RechargeDataManager();
    private SdkManager.PayCallback callback;
    private boolean recharging;
    private AbstractBase payParams;
    private PayResult result;
    private final PendingOrderSet orderIds = new PendingOrderSet();

    private RechargeManager() {
    }

    public static RechargeManager getInstance() {
        return INSTANCE;
    }

    public PayConfig getConfig() {
        return dataManager.config;
    }

    public void cancel() {
        if (recharging) {
            result = new PayResult(1)
                    .withMessage(Res.getString("m4399_pay_status_cancelled_details"));
            deliverResult();
            recharging = false;

            result = null;
        }
    }

    public PayChannel getChannel() {
        synchronized (dataManager) {
            return dataManager.payChannel;
        }
    }

    public void refresh() {
        dataManager.refreshConfig();
    }

    /**
     * Synchronized on this manager, so deliveries run one at a time; when no recharge is in
     * progress it only logs.
     */
    public synchronized void deliverResult() {
        Logger.debug("*****************>>>>>: %s, %s, %s, %s",
                recharging, payParams, result, callback == null);
        if (recharging) {
            // Give user the result.
            if (callback != null) {
                callback.onResult(result.isSuccess(), result.code, result.message);
                // Nulling the callback after one call stops a later delivery from reporting again.
                callback = null;
            }

            recharging = false;
        }
    }
}
