/*
 * Looks up the SDK's resources by name through Resources.getIdentifier in the SDK context's
 * package. It then reads strings, drawables, colors and display metrics from that context's
 * Resources, with the int methods supplying the ids the getters take.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Looks up the SDK's own resources by name (there is no R class), and resolves them.
 */
public class Res {

    private static Context context() {
        return ContainerLauncher.getContext();
    }

    private static int identifier(String name, String type) {
        Context context = context();
        // getIdentifier returns 0 for an unknown name, and passing that 0 to a getter below makes
        // Resources throw NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int style(String name) {
        return identifier(name, "style");
    }

    public static int dimen(String name) {
        return identifier(name, "dimen");
    }

    public static int drawable(String name) {
        return identifier(name, "drawable");
    }

    public static int color(String name) {
        return identifier(name, "color");
    }

    public static int anim(String name) {
        return identifier(name, "anim");
    }

    public static Resources getResources() {
        return context().getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static String getString(String name) {
        return getString(string(name));
    }

    /**
     * Fills the string's format placeholders with args, as String.format does.
     */
    public static String format(int id, Object... args) {
        return getResources().getString(id, args);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    public static int dp(float value) {
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, and adding 0.5 gives 28 after
        // the cast.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        // These are the Resources' display metrics, not the real display metrics that
        // WindowUtils.getScreenSize reads.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
