/*
 * Tests how LoginManager.deliverResult rewrites the code and success flag it passes to the waiting
 * caller, and how it notifies observers. Each test puts a callback into the private loginCallback
 * field by reflection, in place of a login flow that would have registered one, then calls
 * deliverResult directly. The expected mappings are: successful 0, 100 and 200 become 16, a fixed
 * set of failure codes pass through, other failures become 25, and 607 and 608 never succeed.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.AwaitResult;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /** Delivers the result to a caller waiting on the login, as a flow would. */
    private static Result<UserInfo> deliver(int code, boolean success) throws Exception {
        LoginManager manager = LoginManager.getInstance();
        AwaitResult<UserInfo> callback = new AwaitResult<>();
        // loginCallback is private, so reflection sets it; it is replaced before every delivery
        // because the manager is a singleton shared by all calls.
        Field field = LoginManager.class.getDeclaredField("loginCallback");
        field.setAccessible(true);
        field.set(manager, callback);
        manager.deliverResult(new Result<>(code, success, "m", new UserInfo()));
        return callback.await();
    }

    @Test
    public void successCodesBecome16() throws Exception {
        // Each of 0, 100 and 200, delivered as successful, comes back as 16 and still successful.
        for (int code : new int[]{0, 100, 200}) {
            Result<UserInfo> result = deliver(code, true);
            assertEquals(16, result.getCode());
            assertTrue(result.isSuccess());
        }
    }

    @Test
    public void knownCodesPassThroughAndOthersBecome25() throws Exception {
        // These five failure codes come back unchanged; 401 and 3 are not among them and both turn
        // into 25.
        for (int code : new int[]{18, 20, 22, 23, 26}) {
            assertEquals(code, deliver(code, false).getCode());
        }
        assertEquals(25, deliver(401, false).getCode());
        assertEquals(25, deliver(3, false).getCode());
    }

    @Test
    public void codes607And608AlwaysFail() throws Exception {
        // 607 keeps its code but loses success even when delivered as successful; 608 fails the
        // same way.
        Result<UserInfo> result = deliver(607, true);
        assertEquals(607, result.getCode());
        assertFalse(result.isSuccess());
        assertFalse(deliver(608, true).isSuccess());
    }

    @Test
    public void callerHearsOnceAndObserversGetTheUser() throws Exception {
        final List<Object> observed = new ArrayList<>();
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                observed.add(arg);
            }
        };
        LoginManager.getInstance().addObserver(observer);
        final List<Result<UserInfo>> heard = new ArrayList<>();
        Field field = LoginManager.class.getDeclaredField("loginCallback");
        field.setAccessible(true);
        field.set(LoginManager.getInstance(), new Callback<UserInfo>() {
            @Override
            public void onResult(Result<UserInfo> result) {
                heard.add(result);
            }
        });
        UserInfo user = new UserInfo();

        // The same result is delivered twice: the caller hears only the first, and observers get
        // one update carrying the very same UserInfo object, hence assertSame.
        LoginManager.getInstance().deliverResult(new Result<>(200, true, "ok", user));
        LoginManager.getInstance().deliverResult(new Result<>(200, true, "ok", user));
        // Removed before the assertions so the singleton does not keep this observer after the
        // test.
        LoginManager.getInstance().deleteObserver(observer);

        assertEquals(1, heard.size());
        assertEquals(1, observed.size());
        assertSame(user, observed.get(0));
    }
}
