/*
 * Holds one static set of pending order ids, shared by every instance.
 */
package cn.m4399.operate.recharge;

import java.util.HashSet;
import java.util.Set;

class PendingOrderSet {
    protected static final Set<String> pendingOrderIds = new HashSet<>();
}
