/*
 * Process-wide singleton that owns the SDK's managers and session state and exposes them to the
 * rest of the code. login() must run first: it holds the activity weakly, sets up device info,
 * coupon data and the cutout tracker, then loads the app config through InitManager. Only when
 * loading succeeds does it start anti-addiction, report the game id, create the Account and
 * install components. Most other methods pass straight through to AccountManager, DeviceInfo or
 * the loaded config, so they depend on that setup.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Observer;

import cn.m4399.operate.account.LoginData;
import cn.m4399.operate.account.LoginRequest;
import cn.m4399.operate.anti.AntiAddictionManager;
import cn.m4399.operate.component.Components;
import cn.m4399.operate.coupon.CouponInfo;

/**
 * Singleton holding the SDK's state and its managers.
 */
public class SdkManager {
    /**
     * Evaluates to the package name without its leading prefix, which is "operate".
     */
    public static final String NAME = "cn.m4399.operate".replace("cn.m4399.", "");
    /**
     * Created eagerly when the class loads; the constructor is private, so this is the only
     * instance.
     */
    private static final SdkManager INSTANCE = new SdkManager();
    public SwitchFlag switchFlag = new SwitchFlag();
    public Profile info = new Profile();
    private final InitManager sdkCache = new InitManager();
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final AccountManager accountManager = new AccountManager();
    /**
     * Built with the same AccountManager instance this class uses.
     */
    private final PayManager payManager = new PayManager(accountManager);
    private final AntiAddictionManager antiAddiction = new AntiAddictionManager();

    private final Notifier notifier = new Notifier();
    private CouponInfo couponInfo = null;
    private final Tracker cutoutTracker = new Tracker();
    /**
     * The activity context of SDK launched.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set only after the config loads successfully; before that it is null, which isLoginExpired
     * treats as expired.
     */
    private Account account;
    private Callback<Void> loadCallback;
    private ResultCallback listener;
    private LoginListener loginListener;

    private SdkManager() {
    }

    public static String getVersion() {
        return "3.3.4".replace("-SNAPSHOT", "") + ".365";
    }

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    public void resetInfo() {
        this.info = new Profile();
    }

    /**
     * Order matters: setup that needs no network runs before the config request, so it is in place
     * whatever the outcome, and everything else waits for the config. The activity is held through
     * a weak reference, so the singleton does not keep it alive.
     */
    public void login(final Activity activity, final Callback<Void> callback) {
        activityRef = new WeakReference<>(activity);

        deviceInfo.init();

        couponInfo = new CouponInfo();

        cutoutTracker.start();

        sdkCache.init(activity, new Callback<AppConfig>() {
            @Override
            public void onResult(final Result<AppConfig> result) {
                if (!result.isSuccess()) {
                    // Failure is forwarded with its original code and message, and none of the
                    // later setup runs, so account stays null.
                    callback.onResult(new Result<>(result));
                    return;
                }

                antiAddiction.onLaunch();
                EventReporter.report(SdkManager.getInstance().getConfig().gameInfo.id);

                // The Account is keyed by the game id from the loaded config.
                account = new Account(result.getData().gameInfo.id);
                Components.install(activity);
                callback.onResult(Result.OK);
            }
        });
    }

    public void updateUser(UserInfo user) {
        accountManager.save(user);
    }

    public void authenticate(String refreshToken, String uid, Callback<LoginData> callback) {
        accountManager.authenticate(refreshToken, uid, callback);
    }

    public void addObserver(Observer observer) {
        accountManager.addObserver(observer);
    }

    public AppConfig getConfig() {
        return sdkCache.config;
    }

    public boolean isLoginExpired() {
        return account == null || account.isExpired();
    }

    public void startAccountAction(Activity activity, Callback<UserInfo> callback) {
        accountManager.startAction(activity, callback);
    }

    public void clearAccount() {
        accountManager.clear();
    }

    public Account getAccount() {
        return account;
    }

    public void logout(Callback<UserInfo> callback) {
        accountManager.logout(callback);
    }

    public void setChannel(String channel) {
        deviceInfo.setChannel(channel);
    }

    public void removeObserver(Observer observer) {
        accountManager.deleteObserver(observer);
    }

    public String getDeviceId() {
        return deviceInfo.getId();
    }

    public UserInfo getUserInfo() {
        // Never returns null; a new empty UserInfo is returned when no account is stored.
        return accountManager.account == null ? new UserInfo() : accountManager.account;
    }

    public String getDeviceToken() {
        return deviceInfo.getToken();
    }

    public String getDeviceModel() {
        return deviceInfo.getModel();
    }

    public String encrypt(String content) {
        return deviceInfo.encrypt(content);
    }

    public String getChannelId() {
        return deviceInfo.getChannel();
    }

    /**
     * Requires login() to have run, since activityRef is null before that; the weak reference may
     * also have been cleared, which isReady() checks.
     */
    public Activity getActivity() {
        return activityRef.get();
    }

    public AntiAddictionManager getAntiAddictionManager() {
        return antiAddiction;
    }

    public PayManager getPayManager() {
        return payManager;
    }

    public boolean hasSessionCache() {
        return SessionStore.getSession() != null;
    }

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    @Override
    public String toString() {
        return "Device: \n" + getDeviceModel() + "\n" + getUserInfo().toString();
    }

    public boolean isAuthenticated() {
        // Requires a stored account that also reports itself valid.
        return accountManager.account != null && accountManager.account.isValid();
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public Callback<Void> getLoadCallback() {
        return loadCallback;
    }

    public ResultCallback getListener() {
        return listener;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    /**
     * Started in this process: the game's activity of the start is still alive.
     */
    public boolean isReady() {
        return activityRef != null && activityRef.get() != null;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Fetches the logged-in user again from the server and takes it as the current user.
     */
    public void fetchUserInfo(final Callback<UserInfo> callback) {
        // Sends the current user, possibly an empty one, to the server for checking. Only a
        // successful reply carrying a valid user is passed on with data; any other result keeps
        // the original code and message and has no data.
        new LoginRequest().check(getUserInfo(), new Callback<LoginData>() {
            @Override
            public void onResult(Result<LoginData> result) {
                if (result.isSuccess() && result.getData() != null && result.getData().user.isValid()) {
                    callback.onResult(new Result<>(result, result.getData().user));
                } else {
                    callback.onResult(new Result<UserInfo>(result));
                }
            }
        });
    }

    /**
     * Opens the game center app when it is installed.
     */
    public void openGameCenter(Activity activity) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and in that case nothing happens.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.m4399.gamecenter");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public String getDeviceForUid(String uid) {
        return deviceInfo.getModelForUid(uid);
    }

    public void setUdid(String udid) {
        deviceInfo.setUdid(udid);
    }

    /**
     * The game's listener of logins made from the SDK's own screens (switch account, ...).
     */
    public interface LoginListener {
        void onLogin(boolean switched, UserInfo user);
    }

    /**
     * The game's callback of a payment.
     */
    public interface PayCallback {
        void onResult(boolean success, int code, String message);
    }

    /**
     * Mutable profile fields; resetInfo() replaces the whole instance with a new empty one.
     */
    public static class Profile {
        public String token;
        public String uid;
        public String nick;
        public String avatar;
    }

    /**
     * Toggle that starts out enabled.
     */
    public static class SwitchFlag {
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
