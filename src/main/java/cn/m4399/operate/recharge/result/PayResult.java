package cn.m4399.operate.recharge.result;

/**
 * The result of a payment given to the game: code 0 is a success.
 */
public class PayResult {
    public final int code;
    /**
     * The message is null until withMessage sets it.
     */
    public String message;

    public PayResult(int code) {
        this.code = code;
    }

    /**
     * Sets the message on this same object and returns it, so it chains after the constructor.
     */
    public PayResult withMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
