package cn.m4399.operate;

/**
 * What the floating ball's prompts remember between launches: the one-time prompts already shown,
 * the last notice and complaint seen, and when the user last opened the user centre.
 */
public class PromptStore {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Prefs.Store store = Prefs.named("cn.m4399.operate.PromptStore");

    /**
     * True on the first call for a key and false ever after, as the key is marked true before
     * returning.
     */
    private boolean once(String key) {
        if (store.getBoolean(key, false)) {
            return false;
        }
        store.putBoolean(key, true).apply();
        return true;
    }

    /**
     * True only the first time: the prompt that the ball can be dragged onto the close area.
     */
    public boolean shouldShowCloseDialog() {
        return once("close_prompt");
    }

    /**
     * True only the first time the ball locks.
     */
    public boolean shouldWarnLockTouch() {
        return once("lock_prompt");
    }

    /**
     * The user has seen the prompts (opened the user centre or the complaint list).
     */
    public void resetPrompt() {
        store.putLong("prompt_reset", System.currentTimeMillis()).apply();
    }

    /**
     * True once a day has passed since the user last saw the prompts, so the ball comes out.
     */
    public boolean shouldShowDelayPrompt() {
        // Before any resetPrompt() the stored 0 makes this true at once.
        return System.currentTimeMillis() - store.getLong("prompt_reset", 0) >= DAY;
    }

    /**
     * The clock prompt shows at most once a day; showing marks the day when {@code record}.
     */
    public boolean canShowClockPrompt(boolean record) {
        long now = System.currentTimeMillis();
        // Compares UTC day numbers since the epoch: now = 90,000,000 ms is day 1. The -1 default
        // divides to day 0, so a first call on any later day passes.
        if (now / DAY == store.getLong("clock_prompt", -1) / DAY) {
            return false;
        }
        if (record) {
            store.putLong("clock_prompt", now).apply();
        }
        return true;
    }

    /**
     * A notice is shown once: a notice with the time of the one last shown counts as expired.
     */
    public boolean isNoticeExpired(String time) {
        // time must not be null. Only the last shown time is kept, so a repeat counts as expired
        // only right after the same notice.
        if (time.equals(store.getString("notice_time", null))) {
            return true;
        }
        store.putString("notice_time", time).apply();
        return false;
    }

    public boolean isComplaintRead(String id) {
        // id must not be null; the read state changes only through saveComplaintId.
        return id.equals(store.getString("complaint_id", null));
    }

    public void saveComplaintId(String id) {
        store.putString("complaint_id", id).apply();
    }
}
