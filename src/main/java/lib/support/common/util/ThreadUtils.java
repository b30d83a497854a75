package lib.support.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class ThreadUtils {

    /**
     * Queues the runnable on the main looper, also when called from the main thread.
     */
    public static void post(Runnable runnable) {
        // A new Handler is made on each call. The runnable runs later, even when called on the
        // main thread, so it never runs inside the caller's frame.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
