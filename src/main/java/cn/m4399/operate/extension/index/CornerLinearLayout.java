/*
 * A LinearLayout that rounds its own near-side corners and, on API 21 and above, lifts itself with
 * a shadow. Landscape mode, read once at construction, chooses the corners: top-left and top-right
 * in landscape, top-left and bottom-left otherwise. On API 21 and above, onDraw clips through a
 * view outline and sets padding, elevation and translation. Below that, onDraw clips the canvas to
 * a rounded path built from the size that onMeasure caches. setRoundingDisabled skips both paths.
 */
package cn.m4399.operate.extension.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;

public class CornerLinearLayout extends LinearLayout {
    /**
     * Holds eight values, an x and a y radius for each corner, clockwise from top-left, in the
     * layout Path.addRoundRect expects.
     */
    private final float[] cornerRadii = new float[]{
            0, 0, 0, 0, 0, 0, 0, 0
    };
    private final int cornerRadius = UserCenterUtils.dpToPx(10);
    /**
     * Read once per instance, so a later orientation change does not update which corners are
     * rounded.
     */
    private final boolean alignedRight = UserCenterUtils.isLandscapeMode();
    private int measuredWidth;
    private int measuredHeight;
    private boolean roundingDisabled;

    /**
     * Draw rounded rect on the layout
     */
    public CornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The right-bottom corner is never rounded; in landscape the top-right corner is rounded,
        // otherwise the bottom-left one.
        setCornerRadii(
                cornerRadius,
                alignedRight ? cornerRadius : 0f,
                0, alignedRight ? 0f : cornerRadius
        );
    }

    /**
     * Each corner writes the same value to x and y, so every rounded corner is circular.
     */
    private void setCornerRadii(float leftTop, float rightTop, float rightBottom, float leftBottom) {
        cornerRadii[0] = cornerRadii[1] = leftTop;
        cornerRadii[2] = cornerRadii[3] = rightTop;
        cornerRadii[4] = cornerRadii[5] = rightBottom;
        cornerRadii[6] = cornerRadii[7] = leftBottom;
    }

    /**
     * Takes effect on the next onDraw; this method does not invalidate the view itself.
     */
    public void setRoundingDisabled(boolean roundingDisabled) {
        this.roundingDisabled = roundingDisabled;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!roundingDisabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setOutlineProvider(
                        new ViewOutlineProvider() {
                            @Override
                            public void getOutline(View view, Outline outline) {
                                // The outline overshoots the far edge by one radius, so only the
                                // near corners show rounding. In landscape it extends below the
                                // bottom, otherwise past the right edge; for example, a radius of
                                // 20px and a 300px-wide portrait view give a right edge of 320.
                                int right = alignedRight ? (view.getWidth()) : (view.getWidth() + cornerRadius);
                                int bottom = alignedRight ? (view.getHeight() + cornerRadius) : (view.getHeight());
                                outline.setRoundRect(0, 0, right, bottom, cornerRadius);
                            }
                        });
                setClipToOutline(true);

                // Shadow placement uses the SDK config's landscape flag, which is read separately
                // from the alignedRight value taken from UserCenterUtils.
                boolean landscape = SdkManager.getInstance().getConfig().isLandscape();
                int shadowRadius = Res.dp(6.0F);

                // In portrait the shadow size is reserved as right padding and the view shifts
                // right by the same amount; in landscape it shifts down instead.
                setPadding(
                        0, 0,
                        landscape ? 0 : shadowRadius,
                        0
                );
                setElevation(shadowRadius);
                setTranslationY(landscape ? shadowRadius : 0);
                setTranslationX(landscape ? 0 : shadowRadius);
                setTranslationZ(Res.dp(4.0F));
            } else {
                // This compat path only applies below API 21.
                int left = getScrollX();
                // The clip rectangle starts at the vertical scroll offset and spans the cached
                // measured size; before the first measure both sizes are 0.
                int top = getScrollY();
                Path rounderPath = new Path();
                rounderPath.addRoundRect(
                        new RectF(0, top, left + measuredWidth, top + measuredHeight),
                        cornerRadii,
                        Path.Direction.CW
                );
                canvas.clipPath(rounderPath);
            }
        }
        // super.onDraw runs after the clip, so whatever it draws is cut to the rounded shape.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are cached for the clip path below API 21, which has no outline support.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }
}
