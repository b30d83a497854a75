/*
 * A single, process-wide first-in, first-out queue of banners waiting for the one on screen to
 * close. BannerView.show adds to it, dismissNow takes the next banner from it, and dismissAll
 * empties it.
 */
package cn.m4399.operate.component;

import java.util.LinkedList;
import java.util.Queue;

public class BannerQueue {

    private static final BannerQueue instance = new BannerQueue();

    public static BannerQueue getInstance() {
        return instance;
    }

    /**
     * Null banners are ignored. The banner always goes into the singleton's queue, even when this
     * method is called on another instance.
     */
    void show(BannerView banner) {
        if (banner != null) {
            getInstance().enqueue(banner);
        }
    }

    private final Queue<BannerView> pending = new LinkedList<>();

    void clear() {
        pending.clear();
    }

    private void enqueue(BannerView banner) {
        pending.offer(banner);
    }

    BannerView poll() {
        return pending.poll();
    }
}
