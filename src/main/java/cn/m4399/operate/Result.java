/*
 * Immutable outcome passed back through callbacks: a numeric code, a success flag, and either a
 * literal message or a string resource id, plus optional data. The copy constructors re-wrap
 * another result's status under a new data type.
 */
package cn.m4399.operate;

/**
 * The outcome of a job: a code, whether it succeeded, a message and the data it produced.
 */
public class Result<T> {
    /**
     * Raw-typed shared constants; code -1 is the value isNetworkError tests for.
     */
    public static final Result OK = new Result(0, true, "success");
    public static final Result FAILED = new Result(1, false, "failed");
    public static final Result NETWORK_ERROR = new Result(-1, false, "network error");

    private final int code;
    private final boolean success;
    private final String message;
    /**
     * A value of 0 means none, so getMessage falls back to the literal message.
     */
    private final int messageId;
    private final T data;

    private Result(int code, boolean success, String message, int messageId, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.messageId = messageId;
        this.data = data;
    }

    public Result(int code, boolean success, String message) {
        this(code, success, message, 0, null);
    }

    public Result(int code, boolean success, int messageId) {
        this(code, success, null, messageId, null);
    }

    public Result(int code, boolean success, int messageId, T data) {
        this(code, success, null, messageId, data);
    }

    public Result(int code, boolean success, String message, T data) {
        this(code, success, message, 0, data);
    }

    public Result(Result<?> other) {
        this(other, null);
    }

    public Result(Result<?> other, T data) {
        this(other.code, other.success, other.message, other.messageId, data);
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Compares the code only, so any result built with code -1 counts as a network error.
     */
    public boolean isNetworkError() {
        return code == NETWORK_ERROR.code;
    }

    public String getMessage() {
        // The resource id is resolved at call time, through Res and the SDK context.
        return messageId != 0 ? Res.getString(messageId) : message;
    }

    public T getData() {
        return data;
    }
}
