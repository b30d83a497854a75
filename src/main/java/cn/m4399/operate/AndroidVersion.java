package cn.m4399.operate;

import android.os.Build;

/**
 * The platform version and vendor the SDK runs on.
 */
public class AndroidVersion {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    public static boolean isMiui() {
        // Matches the manufacturer name alone, in any letter case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
