/*
 * Puts the given text on the system clipboard as unlabelled plain text, using the application
 * context from ContainerLauncher.
 */
package cn.m4399.operate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies text to the system clipboard.
 */
public class ClipboardUtils {

    public static void copy(String text) {
        ClipboardManager manager = (ClipboardManager)
                ContainerLauncher.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
