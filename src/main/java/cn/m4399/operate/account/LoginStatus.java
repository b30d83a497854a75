package cn.m4399.operate.account;

import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;

/**
 * Classifies auth result codes. A code can satisfy more than one check.
 */
public class LoginStatus {

    public static void clear() {
        LoginManager.getInstance().finishLogin();
    }

    /**
     * @return true if the code is 100 or 200
     */
    public static boolean isPassed(Result<AuthResponse> result) {
        return result.getCode() == 100
                || result.getCode() == 200;
    }

    /**
     * Check if need to re-login.
     *
     * @return true if the result failed or the code is 401, 402 or 403
     */
    public static boolean isFailed(Result<AuthResponse> result) {
        return !result.isSuccess()
                || result.getCode() == 401
                || result.getCode() == 402
                || result.getCode() == 403;
    }

    /**
     * Check if the code is in accepted list.
     *
     * @return true if the result code is in accepted list.
     */
    public static boolean isAcceptedCode(Result<AuthResponse> result) {
        // Includes the codes from isPassed plus 201 and 202.
        return result.getCode() == 100
                || result.getCode() == 200
                || result.getCode() == 201
                || result.getCode() == 202;
    }

    /**
     * @return true if the code is 203, the play limit of the anti-addiction check
     */
    public static boolean isBanned(Result<AuthResponse> result) {
        return result.getCode() == 203;
    }

    public static void clearBanned() {
        // Lifting the ban only releases the anti-addiction manager.
        SdkManager.getInstance().getAntiAddictionManager().release();
    }
}
