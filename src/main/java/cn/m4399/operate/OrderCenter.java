package cn.m4399.operate;

/**
 * The orders of the pay system.
 */
public final class OrderCenter {
    /**
     * What an order task works in.
     */
    public interface OrderEnv {
    }
}
