/*
 * Keeps the settings and application Context in one static field. setup stores the builder as is;
 * config, getLauncherInfo and getContext read from it, and inflate builds views from that Context.
 * Everything here returns null or fails until setup has run. The builder's setters each assign one
 * public field and return the builder for chaining; the fields can also be set directly.
 */
package cn.m4399.operate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Holds the container the SDK runs in: the application Context and the settings the game hands
 * in through {@link #setup(ContainerConfigBuilder)}.
 */
public class ContainerLauncher {
    /**
     * Shared by the whole process and null until setup runs; a second setup replaces it.
     */
    private static ContainerConfigBuilder config;

    public static void setup(ContainerConfigBuilder builder) {
        config = builder;
    }

    public static ContainerConfigBuilder config() {
        return config;
    }

    /**
     * Returns the same object as config().
     */
    public static ContainerConfigBuilder getLauncherInfo() {
        return config;
    }

    /**
     * Null before setup, which makes inflate and every caller that needs a Context fail.
     */
    public static Context getContext() {
        return config == null ? null : config.context;
    }

    public static View inflate(int layout) {
        // Inflates with no parent, so the root's layout attributes are not applied, and uses the
        // application Context rather than an activity's theme.
        return LayoutInflater.from(getContext()).inflate(layout, null);
    }

    public static class ContainerConfigBuilder {
        final Context context;
        public String gameKey;
        /** The SDK's name; the FileProvider authority is built from it. */
        public String hostName;
        public String sdkTitle;
        public String sdkVersion;
        public String buildType;
        public String module;
        public int theme;
        public int enterAnim;
        public int exitAnim;
        public int popEnterAnim;
        public int popExitAnim;
        public int animStyle;
        public boolean landscape;
        public boolean enabled;

        public ContainerConfigBuilder(Context context) {
            // Keeps the application context so the static field does not hold an activity; falls
            // back to the given context when there is none.
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        public ContainerConfigBuilder gameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public ContainerConfigBuilder sdkName(String sdkName) {
            this.hostName = sdkName;
            return this;
        }

        public ContainerConfigBuilder sdkTitle(String sdkTitle) {
            this.sdkTitle = sdkTitle;
            return this;
        }

        public ContainerConfigBuilder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public ContainerConfigBuilder buildType(String buildType) {
            this.buildType = buildType;
            return this;
        }

        public ContainerConfigBuilder module(String module) {
            this.module = module;
            return this;
        }

        public ContainerConfigBuilder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public ContainerConfigBuilder enterAnim(int enterAnim) {
            this.enterAnim = enterAnim;
            return this;
        }

        public ContainerConfigBuilder exitAnim(int exitAnim) {
            this.exitAnim = exitAnim;
            return this;
        }

        public ContainerConfigBuilder popEnterAnim(int popEnterAnim) {
            this.popEnterAnim = popEnterAnim;
            return this;
        }

        public ContainerConfigBuilder popExitAnim(int popExitAnim) {
            this.popExitAnim = popExitAnim;
            return this;
        }

        public ContainerConfigBuilder animStyle(int animStyle) {
            this.animStyle = animStyle;
            return this;
        }

        public ContainerConfigBuilder landscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        public ContainerConfigBuilder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }
}
