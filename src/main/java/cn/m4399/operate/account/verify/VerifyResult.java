package cn.m4399.operate.account.verify;

/**
 * The answer the user gave to a captcha.
 */
public class VerifyResult {
    private final String captcha;

    /**
     * Only the verify package creates answers. The text is already trimmed and may be empty.
     */
    VerifyResult(String captcha) {
        this.captcha = captcha;
    }

    public String getCaptcha() {
        return captcha;
    }
}
