package cn.m4399.operate.recharge.channel.inflate;

/**
 * Data bound to a chip view as its tag.
 */
public abstract class Chip {
}
