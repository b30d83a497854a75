/*
 * Builds the English error texts that the ad classes pass to AdCallback.onFailed.
 */
package com.elvatix.adunion.message;

import com.elvatix.adunion.sdk.platform.PlatformNames;

/**
 * SDK中的错误信息
 */
public class ErrorMessages {
    // 过于频繁的广告请求错误信息
    public static String frequentRequestMessage(long intervalMillis) {
        // %d prints the whole seconds.
        return String.format("Ad requests are too frequent. Please wait %d seconds before requesting", intervalMillis / 1000);
    }

    // 找不到目标平台sdk类时的错误信息
    public static String missingSdkMessage(String className) {
        return "Can not find target platform sdk. The class name is " + className;
    }

    // 广告加载失败导致的错误信息，errorCode 为 -1 表示没有错误码
    public static String loadFailureWithCodeMessage(String adType, int errorCode, String errorMessage) {
        StringBuilder message = new StringBuilder(adType);
        // ("Banner", 3, "x") gives "Banner ad load failed, error code = 3, message = x", while
        // ("Banner", -1, "x") gives "Banner ad load failed, message = x".
        if (errorCode != -1) {
            message.append(String.format(" ad load failed, error code = %d, message = %s", errorCode, errorMessage));
        } else {
            message.append(String.format(" ad load failed, message = %s", errorMessage));
        }
        return message.toString();
    }


    // 广告加载失败导致的错误信息
    public static String loadFailureMessage(String adType, String errorMessage) {
        // Always takes the -1 branch, so no code appears in the message.
        return loadFailureWithCodeMessage(adType, -1, errorMessage);
    }

    // 当找不到指定的广告平台或者广告平台sdk时的错误信息
    public static String platformNotFoundMessage(String platformCode) {
        // The platform code appears as the name PlatformNames.getDisplayName gives for it.
        return "Can not find target platform sdk. The target platform is " + PlatformNames.getDisplayName(platformCode);
    }
}
