package cn.m4399.operate.recharge.order.channel;

/**
 * The pay channel bound to a user's session.
 */
public class PayChannel {
    public static final int DEFAULT_TYPE = 0;

    /**
     * Both fields are final, so a channel stays fixed to one session and type.
     */
    public final String sessionId;
    public final int type;

    public PayChannel(String sessionId, int type) {
        this.sessionId = sessionId;
        this.type = type;
    }
}
