/*
 * Test callback that stores the result and whether it arrived on the main thread. await pumps the
 * Robolectric main looper about every 5 ms and fails after 20 seconds.
 */
package cn.m4399.operate;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * A callback that a test waits on: it runs the main looper until the result arrives.
 */
public class AwaitResult<T> implements Callback<T> {
    private volatile Result<T> result;
    private volatile boolean onMainThread;

    @Override
    public void onResult(Result<T> result) {
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
        this.result = result;
    }

    public Result<T> await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (result == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result within 20 s");
            }
            // Without idling the main looper, a result posted to the main thread would never reach
            // this waiting test.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result;
    }

    public boolean cameOnMainThread() {
        return onMainThread;
    }
}
