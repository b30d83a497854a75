/*
 * Loads the payment config in two requests and keeps per-user payment state in step with login
 * changes. fetchConfig gets the base config, and postPayConfig merges a second response into it.
 * Only after both succeed does onConfigLoaded store the config, register this object as an
 * SdkManager observer and start a session for a user who is already valid. After that, update
 * reacts to each UserInfo notification by starting, replacing or clearing the session. Each of
 * these rebuilds or drops the PayChannel, starts or stops the OrderTask when a listener is set,
 * and resets the cached balance.
 */
package cn.m4399.operate.recharge;

import android.text.TextUtils;

import cn.m4399.operate.Callback;
import cn.m4399.operate.OrderCenter;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PayConfigResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.recharge.coupon.CouponList;
import cn.m4399.operate.recharge.order.channel.OrderTask;
import cn.m4399.operate.recharge.order.channel.PayChannel;
import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The data in payment system:
 *
 * <p>
 * 1. [[@PayConfig]], loaded from the server.
 * <p>
 * 2. access token(aka session), bound to the [[@PayChannel]] and the order task.
 * <p>
 * 3. After:
 * - on login, swap the sessions and start the order task.
 * - on logout, clear the session and stop the order task.
 */
class RechargeDataManager implements Observer {
    /**
     * Read by RechargeManager.getConfig; it stays null until a config load succeeds.
     */
    PayConfig config;
    private String sessionId;
    /**
     * Read by RechargeManager.getChannel while locked on this object; it is null while no session
     * exists.
     */
    PayChannel payChannel;
    private final BalanceHolder balance = new BalanceHolder();
    private final CouponList coupons = new CouponList();
    private OrderTask orderTask;
    private OrderCenter.OrderEnv listener;

    public RechargeDataManager() {
    }

    /**
     * Second step of the load: it sends the config's gameUnion and the SDK version, and on success
     * merges the response into the same config object. On failure the error result is passed on in
     * place of the config.
     */
    private void postPayConfig(final PayConfig config, final Callback<PayConfig> callback) {
        HttpClient.create()
                .url("https://pay.gamevendor.example/sdk_pay_notify.php?ac=payconfig")
                .param("game_union", config.gameUnion)
                .param("sdk_version", SdkManager.getVersion())
                .execute(PayConfigResponse.class, new Callback<PayConfigResponse>() {
                    @Override
                    public void onResult(Result<PayConfigResponse> result) {
                        if (result.isSuccess()) {
                            config.apply(result.getData());
                            callback.onResult(new Result<>(Result.OK, config));
                        } else {
                            callback.onResult(new Result<>(result));
                        }
                    }
                });
    }

    /**
     * A user who is already logged in gets a session here, without waiting for the next observer
     * update.
     */
    private void onConfigLoaded(Result<PayConfig> result) {
        config = result.getData();

        // Maintain sessions.
        SdkManager.getInstance().addObserver(this);
        UserInfo user = SdkManager.getInstance().getUserInfo();
        if (user.isValid()) {
            startSession(user.sessionId);
        }
    }

    /**
     * Unlike startSession, this stops the running order task before creating the next one, so a
     * session switch leaves one task running.
     */
    private void replaceSession(final String session) {
        sessionId = session;
        payChannel = new PayChannel(sessionId, PayChannel.DEFAULT_TYPE);
        if (listener != null) {
            if (orderTask != null) {
                orderTask.stop();
            }
            orderTask = new OrderTask(listener);
            orderTask.start();
        }
        balance.reset();
    }

    /**
     * Used when no session exists yet; it does the same steps as replaceSession but has no earlier
     * order task to stop.
     */
    private void startSession(String session) {
        sessionId = session;
        payChannel = new PayChannel(sessionId, PayChannel.DEFAULT_TYPE);
        if (listener != null) {
            orderTask = new OrderTask(listener);
            orderTask.start();
        }
        balance.reset();
    }

    /**
     * Dropping the channel makes getChannel return null; the order task is stopped and discarded.
     */
    private void clearSession() {
        sessionId = null;
        payChannel = null;
        if (orderTask != null) {
            orderTask.stop();
            orderTask = null;
        }
        balance.reset();
    }

    /**
     * Get recharge config and support information.
     */
    void fetchConfig(final Callback<PayConfig> callback) {
        // The request sends the device model and the fixed function name "pay".
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkManager.getInstance().getDeviceModel());
        params.put("func", "pay");

        HttpClient.create().url("https://api.gamevendor.example/openapiv2/conf.html").params(params)
                .execute(PayConfig.class, new Callback<PayConfig>() {
                    @Override
                    public void onResult(Result<PayConfig> result) {
                        if (result.isSuccess()) {
                            // Only a successful base config goes on to the second request; the
                            // caller then gets the merged result after onConfigLoaded has stored
                            // it.
                            postPayConfig(result.getData(), new Callback<PayConfig>() {
                                @Override
                                public void onResult(Result<PayConfig> result) {
                                    if (result.isSuccess()) {
                                        onConfigLoaded(result);
                                    }
                                    callback.onResult(result);
                                }
                            });
                        } else {
                            // If the base request fails, the caller gets that failure and no
                            // second request is made.
                            callback.onResult(result);
                        }
                    }
                });
    }

    /**
     * Reloads without a caller to report to; on failure the existing config is kept unchanged.
     */
    void refreshConfig() {
        fetchConfig(new Callback<PayConfig>() {
            @Override
            public void onResult(Result<PayConfig> result) {
                if (result.isSuccess()) {
                    onConfigLoaded(result);
                }
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // Notifications that don't carry a UserInfo are ignored.
        if (!(arg instanceof UserInfo)) {
            return;
        }

        final UserInfo user = (UserInfo) arg;
        // With no session yet, an update with a session id starts one.
        if (sessionId == null && !TextUtils.isEmpty(user.sessionId)) {
            startSession(user.sessionId);
        } else if (TextUtils.isEmpty(user.sessionId)) {
            // An empty session id means logout; clearSession copes with a null order task, so it
            // runs even when no session existed.
            clearSession();
        } else if (!TextUtils.equals(user.sessionId, sessionId)) {
            // Example: with session "a", an update with "b" replaces it, while another update with
            // "a" matches and changes nothing.
            replaceSession(user.sessionId);
        }
    }
}
