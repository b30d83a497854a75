package cn.m4399.operate.recharge.order.channel;

import cn.m4399.operate.OrderCenter;

/**
 * Follows the orders of a session in its order environment.
 */
public class OrderTask {
    private final OrderCenter.OrderEnv env;

    public OrderTask(OrderCenter.OrderEnv env) {
        this.env = env;
    }

    public void start() {
        throw new UnsupportedOperationException("gap");
    }

    public void stop() {
        throw new UnsupportedOperationException("gap");
    }
}
