package lib.core.android.util;

import android.content.Context;

public class DensityUtils {

    /**
     * @return dp in pixels of the context's display, rounded
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds half up for positive values. At density 2.75, 10 dp gives 27.5 + 0.5,
        // which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
