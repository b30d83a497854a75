/*
 * Static helpers that query and act on the host app and other installed packages through the
 * context held by ContainerLauncher. Package lookups go through getPackageInfo or
 * getAppInfoByPackage, which log a missing package and return null. The version, installed and
 * app-name helpers turn those results into fallbacks such as -1 or "". installApkPath builds a
 * view intent for the archive, choosing a FileProvider content URI or a plain file URI by SDK
 * level. isAppInForeground reads this process's importance from the running process list. Apart
 * from getAppInfo, no method checks whether ContainerLauncher holds a context.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

public class AppUtils {

    /**
     * Returns null instead of throwing when ContainerLauncher has no context yet.
     */
    public static ApplicationInfo getAppInfo() {
        if (ContainerLauncher.getContext() != null) {
            return ContainerLauncher.getContext().getApplicationInfo();
        }
        return null;
    }

    /**
     * Flags 0 requests no extra metadata; a NameNotFoundException is logged and turned into null,
     * so callers must null-check.
     */
    public static ApplicationInfo getAppInfoByPackage(String packageName) {
        try {
            return ContainerLauncher.getContext()
                    .getPackageManager()
                    .getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Package '%s' not found, %s", packageName, e.getMessage());
            return null;
        }
    }

    /**
     * finish is called only while the activity is still alive, but the process is killed
     * regardless, so code after this call should not be expected to run.
     */
    public static void exitProcess(Activity activity) {
        if (ActivityUtils.isAlive(activity)) {
            activity.finish();
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the file to an absolute path and delegates, so a missing file also yields false
     * here.
     */
    public static boolean installApkFile(File file) {
        return installApkPath(file.getAbsolutePath());
    }

    /**
     * Any failure, for example no context, is logged as a warning and yields an empty string
     * rather than null.
     */
    public static String getAppName() {
        try {
            Context context = ContainerLauncher.getContext();
            return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            Logger.warn(e);
        }
        return "";
    }

    /**
     * 获取游戏盒子的版本号
     */
    public static String getGameCenterVersionName() {
        // A missing package yields an empty string, the same fallback getVersionName uses.
        PackageInfo packageInfo = getPackageInfo("com.m4399.gamecenter");
        return packageInfo != null ? packageInfo.versionName : "";
    }

    /**
     * 安装 APK：系统版本 < 24 时直接使用文件 uri，>= 24 时走 FileProvider
     */
    public static boolean installApkPath(String apkPath) {
        // Return false if the apk file was not found.
        File apkFile = new File(apkPath);
        // Checked before any intent is built, so a missing file returns false without touching the
        // context.
        if (!apkFile.exists()) {
            return false;
        }

        Context context = ContainerLauncher.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets startActivity succeed when the context from ContainerLauncher is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uriForFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packageName = context.getApplicationInfo().packageName;
                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws; for example package com.demo with host name app gives
                // com.demo.app.FileProvider.
                String authority = packageName + "." + ContainerLauncher.getLauncherInfo().hostName + ".FileProvider";
                Logger.verbose("Target apk path: %s, hostName: %s, authority: %s",apkPath, packageName, authority);
                uriForFile = FileProvider.getUriForFile(context, authority, apkFile);
                // Without this temporary read grant, the receiving installer cannot open the
                // content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Logger.verbose("Target apk path: %s, apk exists? %s", apkPath, apkFile.exists());
                uriForFile = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("Install apk failed: %s, app package: %s, app targetSdkVersion: %s, " +
                            "system version: %s", e.getMessage(), apkPath,
                    context.getApplicationInfo().targetSdkVersion, Build.VERSION.SDK_INT);
        }
        return false;
    }

    /**
     * Returns 0 when the service, the process list or a matching entry is missing, or when
     * anything throws. 0 equals none of the importance constants checked by isAppInForeground, so
     * it counts as not in foreground.
     */
    private static int getProcessImportance() {
        int importance = 0;
        try {
            ActivityManager activityManager = (ActivityManager)
                    ContainerLauncher.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) return importance;
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                    activityManager.getRunningAppProcesses();
            if (runningAppProcesses == null || runningAppProcesses.size() <= 0) return importance;
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                // Matches only a process whose name equals the package name, so processes with a
                // suffix such as ":remote" are not found.
                if (appProcess.processName.equals(ContainerLauncher.getContext().getPackageName())) {
                    importance = appProcess.importance;
                    break;
                }
            }
        } catch (Throwable e) {
            // ignored
        }
        return importance;
    }

    public static boolean isPackageInstalled(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    public static PackageInfo getPackageInfo(String packageName) {
        try {
            // GET_CONFIGURATIONS only adds configuration data; versionName and versionCode are
            // filled either way.
            return ContainerLauncher.getContext().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Package '%s' not found, %s", packageName, e.getMessage());
            return null;
        }
    }

    /**
     * Foreground here covers foreground, visible and perceptible importance; any other value,
     * including the 0 fallback, counts as not in foreground.
     */
    public static boolean isAppInForeground() {
        int processImportance = getProcessImportance();
        // 230: perceptible importance
        return processImportance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || processImportance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                || processImportance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
    }

    private static PackageInfo getSelfPackageInfo() {
        return getPackageInfo(ContainerLauncher.getContext().getPackageName());
    }


    public static long getVersionCode() {
        try {
            PackageInfo packageInfo = getSelfPackageInfo();
            if (packageInfo != null) {
                // versionCode is an int widened to long; -1 means the app's own package info could
                // not be read.
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
            Logger.error("Get app version failed: %s", e.getMessage());
        }
        return -1;
    }

    public static String getVersionName() {
        try {
            PackageInfo packageInfo = getSelfPackageInfo();
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (Exception e) {
            Logger.error("Get app version failed: %s", e.getMessage());
        }
        return "";
    }
}
