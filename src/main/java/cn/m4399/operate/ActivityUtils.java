/*
 * Answers yes/no questions for the SDK's screens: whether an activity can still show UI, whether
 * given packages are installed or running, whether a user is logged in, whether a network is up
 * and whether the screen is large. Package checks go through AppUtils. The partner game's package
 * name is read from the activation config held by SdkManager, so isGameInstalled and isGameRunning
 * depend on that config having been parsed. The checks that need a Context take it from
 * ContainerLauncher, so ContainerLauncher.setup must have run first.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.List;

/**
 * Checks on activities and on the apps beside the game (the game box, WeChat).
 */
public class ActivityUtils {
    private static final String GAME_BOX = "com.m4399.gamecenter";

    public static boolean isAlive(Activity activity) {
        // Alive means not null, not finishing and, from API 17 where isDestroyed exists, not
        // destroyed; on older releases the destroyed check is skipped.
        return activity != null && !activity.isFinishing()
                && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public static boolean isGameBoxInstalled() {
        return AppUtils.isPackageInstalled(GAME_BOX);
    }

    /** The partner game that the activation config names is installed. */
    public static boolean isGameInstalled() {
        return AppUtils.isPackageInstalled(partnerGame());
    }

    public static boolean isGameRunning() {
        ActivityManager manager = (ActivityManager)
                ContainerLauncher.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                manager == null ? null : manager.getRunningAppProcesses();
        // A missing activity service or a null process list falls through to false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(partnerGame())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String partnerGame() {
        return SdkManager.getInstance().getConfig().activation.packageName;
    }

    public static boolean isLoggedIn() {
        return SdkManager.getInstance().getUserInfo().isValid();
    }

    public static boolean isWechatInstalled() {
        return AppUtils.isPackageInstalled("com.tencent.mm");
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                ContainerLauncher.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean canDownload(Activity activity) {
        return isAlive(activity) && isNetworkAvailable();
    }

    public static boolean isLargeScreen(Activity activity) {
        // Masks out the size bits of screenLayout; LARGE and XLARGE pass because their constants
        // are higher than SMALL and NORMAL.
        return (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
