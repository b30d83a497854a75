/*
 * Pins the code ranges LoginStatus reads from an auth answer, each checked on a Result built from
 * just a code, a success flag and an empty message. Passed means only 100 or 200; failed means an
 * unsuccessful result, or a code from 401 to 403 even when flagged successful. 201 and 202 are
 * accepted codes, while 203 is neither passed nor accepted and counts as banned.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.Result;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginStatusTest {

    private static Result<AuthResponse> answer(int code, boolean success) {
        return new Result<>(code, success, "");
    }

    @Test
    public void passedOnlyOn100And200() {
        assertTrue(LoginStatus.isPassed(answer(100, true)));
        assertTrue(LoginStatus.isPassed(answer(200, true)));
        assertFalse(LoginStatus.isPassed(answer(201, true)));
        assertFalse(LoginStatus.isPassed(answer(203, true)));
    }

    @Test
    public void failedOnFailureOrCodes401To403() {
        assertTrue(LoginStatus.isFailed(answer(500, false)));
        assertTrue(LoginStatus.isFailed(answer(401, true)));
        assertTrue(LoginStatus.isFailed(answer(402, true)));
        assertTrue(LoginStatus.isFailed(answer(403, true)));
        assertFalse(LoginStatus.isFailed(answer(201, true)));
    }

    @Test
    public void acceptedCodesAndTheBan() {
        assertTrue(LoginStatus.isAcceptedCode(answer(201, true)));
        assertTrue(LoginStatus.isAcceptedCode(answer(202, true)));
        assertFalse(LoginStatus.isAcceptedCode(answer(203, true)));
        assertTrue(LoginStatus.isBanned(answer(203, true)));
        assertFalse(LoginStatus.isBanned(answer(200, true)));
    }
}
