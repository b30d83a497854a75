package cn.m4399.operate;

/**
 * A forced wait: the message shown and how many seconds it lasts.
 */
public class CountdownConfig {
    public String message;
    public int duration;
    /**
     * Parsed as 0.5 when the answer leaves it out.
     */
    public float dimAmount;
}
