/*
 * Keeps the login implementation chosen for the detected carrier and hands it out through a
 * callback. initLogin reuses the current implementation when its type matches a fresh one for the
 * detected carrier. Otherwise it initializes the new one, which is kept only if initialization
 * reports code 0. An Other carrier clears the current implementation and fails with code -10008.
 */
package cn.m4399.operate;

public class LoginHolder {
    private LoginImpl current;

    LoginImpl getCurrent() {
        return current;
    }

    public interface LoginCallback {
        void onResult(long code, String message, LoginImpl loginImpl);
    }

    public void initLogin(final LoginConfig config, final LoginCallback callback) {
        CarrierType type = CarrierType.detect();
        Logger.debug("****** x.0 Init LoginImpl, %s ----> %s",
                current == null ? CarrierType.Other : current.getType(), type.name());
        if (type == CarrierType.Other) {
            current = null;
            callback.onResult(-10008, Res.getString(Res.string("m4399_login_error_over_limit")), null);
            return;
        }
        // A new instance is created on every call even when the current one is reused; then it
        // only supplies the type for the comparison.
        final LoginImpl impl = type.createLoginImpl();
        if (current != null && current.getType().equals(impl.getType())) {
            Logger.info("****** x.1 Use current LoginImpl ");
            callback.onResult(0, "OK", current);
        } else {
            current = impl;
            current.initialize(config, new LoginResultCallback() {
                @Override
                public void onResult(long code, String message) {
                    Logger.debug("****** x.1 Init LoginImpl: %s, %s", code, message);
                    Logger.trace("====== x.1 Init LoginImpl: %s, %s", code, message);
                    // The implementation is passed on only when initialization returns code 0;
                    // a failed one is dropped, so the next call initializes again.
                    if (code != 0) {
                        current = null;
                    }
                    callback.onResult(code, message, code == 0 ? current : null);
                }
            });
        }
    }
}
