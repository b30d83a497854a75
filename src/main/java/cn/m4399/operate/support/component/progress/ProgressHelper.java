package cn.m4399.operate.support.component.progress;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

/**
 * Colours a progress image.
 */
public class ProgressHelper {

    /**
     * Tints the view's drawable, or only its layer {@code layer} when it is a LayerDrawable.
     */
    public static void tint(ImageView view, int color, int layer) {
        if (view == null || view.getDrawable() == null) {
            return;
        }
        // mutate() keeps the tint off the drawable state that other views built from the same
        // resource share.
        Drawable drawable = view.getDrawable().mutate();
        // An out-of-range layer, or a drawable that is not a LayerDrawable, tints the whole
        // drawable.
        if (drawable instanceof LayerDrawable && layer < ((LayerDrawable) drawable).getNumberOfLayers()) {
            drawable = ((LayerDrawable) drawable).getDrawable(layer);
        }
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
