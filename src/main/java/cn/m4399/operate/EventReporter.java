package cn.m4399.operate;

/**
 * Event reports of the SDK. No endpoint for them is named anywhere, so a report is written to the
 * log and nothing more.
 */
public class EventReporter {

    public static void report(int event) {
        // The event is logged as its bare number, with no name looked up.
        Logger.info("event: %d", event);
    }

    public static void report(int event, String extra) {
        Logger.info("event: %d, %s", event, extra);
    }

    public static void report(String event) {
        Logger.info("event: %s", event);
    }
}
