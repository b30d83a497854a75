/*
 * Shows a short toast with the SDK context. On the main thread the text shows at once, and from
 * any other thread it is posted to the main looper first. A resource id is resolved through Res.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts in the SDK's context, from any thread.
 */
public class Toaster {

    public static void show(int resId) {
        show(Res.getString(resId));
    }

    public static void show(final String text) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContainerLauncher.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
