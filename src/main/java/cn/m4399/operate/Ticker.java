/*
 * Counts seconds on the main looper. start schedules a tick every interval seconds, and each tick
 * adds interval to elapsed and gives every listener its own finished flag and remaining time. The
 * chain ends when no listeners remain after a tick, or when stop is called.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Ticks every {@code interval} seconds on the main looper and tells its listeners how long it has
 * run.
 */
public class Ticker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final int interval;
    private long elapsed;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed += interval;
            // Iterates over a copy so that a listener may remove itself or others during onTick.
            for (Listener listener : new ArrayList<>(listeners)) {
                // Durations are in seconds like elapsed: with interval 5 and duration 12, the
                // ticks pass 7000, then 2000, then finished with -3000 ms.
                listener.onTick(elapsed >= listener.duration, (listener.duration - elapsed) * 1000L,
                        elapsed, interval);
            }
            if (!listeners.isEmpty()) {
                handler.postDelayed(this, interval * 1000L);
            }
        }
    };

    public Ticker(int interval) {
        this.interval = interval;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void start() {
        elapsed = 0;
        // Removes any pending tick first so that repeated start calls do not run two chains.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval * 1000L);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public abstract static class Listener {
        protected final long duration;

        public Listener(long duration) {
            this.duration = duration;
        }

        /**
         * @param elapsed seconds since the start
         */
        public abstract void onTick(boolean finished, long millisInFuture, long elapsed, long interval);
    }
}
