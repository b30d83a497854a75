package cn.m4399.operate.recharge.order.channel;

import cn.m4399.operate.OrderCenter;

/**
 * Follows the orders of a session in its order environment.
 */
public class OrderTask {
    private final OrderCenter.OrderEnv env;

    /**
     * The task keeps the env it was built with for its whole life, and nothing here checks it for
     * null.
     */
    public OrderTask(OrderCenter.OrderEnv env) {
        this.env = env;
    }

    // OrderEnv declares nothing to follow, and nothing in the tree hands one in (the data
    // manager starts a task only when it has one), so starting and stopping have no work to do.
    public void start() {
    }

    public void stop() {
    }
}
