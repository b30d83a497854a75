package cn.m4399.operate;

import android.app.Activity;

/**
 * Builds what the floating ball needs: its window config, and the messages of its prompt bubble.
 */
public class PopupBuilder {

    /**
     * Starts a window config for the activity; type and anchor stay 0 until set.
     */
    public static Config create(Activity activity) {
        return new Config(activity);
    }

    public static class Config {
        final Activity activity;
        int type;
        int anchor;

        Config(Activity activity) {
            this.activity = activity;
        }

        /**
         * Setters return this so a config is built in one chain.
         */
        public Config setAnchor(int anchor) {
            this.anchor = anchor;
            return this;
        }

        public Config setType(int type) {
            this.type = type;
            return this;
        }
    }

    /**
     * Events of the floating ball for its owner: locked (the ball tucked at an edge) or unlocked
     * (the user brought it out with a tap).
     */
    public interface Listener {
        void onLockChanged(boolean locked);
    }

    public interface ActionListener {
        void onClick();
    }

    /**
     * Takes the builder's values at build time; later builder changes do not reach an existing
     * Message.
     */
    public static class Message {
        final String title;
        final String content;
        final boolean closeable;
        final boolean clickable;

        Message(MessageBuilder builder) {
            title = builder.title;
            content = builder.content;
            closeable = builder.closeable;
            clickable = builder.clickable;
        }
    }

    /**
     * An unset title or content stays null; closeable and clickable default to false.
     */
    public static class MessageBuilder {
        private String title;
        private String content;
        private boolean closeable;
        private boolean clickable;

        public MessageBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public MessageBuilder setCloseable(boolean closeable) {
            this.closeable = closeable;
            return this;
        }

        public MessageBuilder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        /**
         * Each call makes a new Message, so one builder can produce several messages.
         */
        public Message build() {
            return new Message(this);
        }
    }
}
