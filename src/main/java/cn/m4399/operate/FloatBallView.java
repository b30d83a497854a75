/*
 * Draws a translucent rounded close target in its own window near the bottom of the screen, with
 * an icon and label that switch to a highlighted look while a dragged point is over it. The owner
 * calls show() to add the window, feeds drag positions to updateHover(), reads isInCloseArea() on
 * release and calls hide() to remove it. setScreenSize() moves an attached view after the screen
 * changes. Sizes are computed once from dp and sp at construction, and the window is not
 * touchable.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

/**
 * Close area at the bottom of the screen, highlighted while the floating ball hovers over it.
 */
@SuppressLint("ViewConstructor")
class FloatBallView extends View implements ScreenMonitor.FloatWindowHost {
    private final Context context;
    private final FloatBallConfig config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF rect = new RectF();
    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;
    /**
     * Hover state from the last updateHover call; it drives both drawing and isInCloseArea.
     */
    private boolean pressed;
    /**
     * Set before addView, so it is true even if the add threw; hide() clears it.
     */
    private boolean attached;
    /**
     * Screen size in pixels.
     */
    private int screenWidth, screenHeight;

    FloatBallView(Context context) {
        super(context);
        this.context = context;
        config = new FloatBallConfig();
        initConfig();

        layoutParams = WindowUtils.createLayoutParams(context);
        // Touches fall through to the windows below; this view only marks the target.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Pair<Integer, Integer> sizes = WindowUtils.getScreenSize(context);
        screenWidth = sizes.first;
        screenHeight = sizes.second;

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(config.sizes.textSize);
    }

    /**
     * Places the window at the left edge, ballSize plus margin above the bottom of the screen.
     * Without force it acts only while detached, so repeated show() calls do not add the view
     * twice; force re-lays out an attached view.
     */
    private void updateLayout(boolean force) {
        if (attached && !force) {
            return;
        }
        layoutParams.x = 0;
        // For example, screenHeight 1920 with ballSize 150 and margin 30 (density 3) puts the
        // window top at y 1740.
        layoutParams.y = screenHeight - config.sizes.ballSize - config.sizes.margin;
        if (!attached) {
            attached = true;
            try {
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts fixed dp and sp values to pixels for this display; at density 3, ballSize becomes
     * 150 px and areaHeight 900 px.
     */
    private void initConfig() {
        // 1dp in pixels
        float onePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        float spx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                context.getResources().getDisplayMetrics());
        config.colorStyle.normalColor = Color.WHITE;
        config.colorStyle.hoverColor = Color.parseColor("#ff9515");
        config.sizes.ballSize = (int) (50 * onePx);
        config.sizes.areaHeight = (int) (300 * onePx);
        config.sizes.margin = (int) (10 * onePx);
        config.sizes.textSize = (int) (13 * spx);
        config.sizes.hoverOffset = (int) (30 * onePx);
        config.labels.closeText = Res.getString(Res.string("m4399_ope_fab_close_area_content"));
        config.labels.closeTextIn = Res.getString(Res.string("m4399_ope_fab_close_area_content_in"));
        config.labels.icon = Res.getDrawable(Res.drawable("m4399_ope_ball_rubbish"));
        config.labels.iconIn = Res.getDrawable(Res.drawable("m4399_ope_ball_rubbish_in"));
    }

    void show() {
        updateLayout(false);
    }

    /**
     * Shifts the given center by hoverOffset on both axes, then tests it against a box that is
     * centered horizontally, areaHeight wide, and spans the view's height above the margin. It
     * invalidates only when the state flips, so steady drags cause no redraw.
     */
    void updateHover(int centerX, int centerY) {
        centerX += config.sizes.hoverOffset;
        centerY += config.sizes.hoverOffset;

        // With screenWidth 1080 and areaHeight 900, x must lie strictly between 90 and 990.
        final boolean isXInRange = centerX > (screenWidth - config.sizes.areaHeight) / 2
                && centerX < (screenWidth + config.sizes.areaHeight) / 2;
        // getHeight() is 0 before the first layout, which makes this range empty, so nothing
        // counts as hovering until the view has been laid out.
        final boolean isYInRange = centerY > screenHeight - getHeight() - config.sizes.margin
                && centerY < screenHeight - config.sizes.margin;
        final boolean isPressed = isXInRange && isYInRange;

        if (isPressed != pressed) {
            pressed = isPressed;
            invalidate();
        }
    }

    void hide() {
        // Removes only while attached, so repeated hide() calls do nothing.
        if (attached) {
            attached = false;
            try {
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        if (attached) {
            updateLayout(true);
        }
    }

    boolean isInCloseArea() {
        return pressed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setAlpha(80);
        float radius = config.sizes.ballSize >> 1;
        float width = config.sizes.areaHeight;
        rect.set((getWidth() - width)
                        / 2f, 0,
                (getWidth() + width)
                        / 2f, getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setAlpha(255);

        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        final int vAlignCenter = getHeight() / 2;
        final int text = config.sizes.textSize;
        // Baseline that centers the text vertically.
        int basey = (int) (vAlignCenter - (fontMetrics.descent + fontMetrics.ascent) / 2);
        // Bound of drawable for close area.
        int btop = vAlignCenter - text / 2,
                bbottom = vAlignCenter + text / 2;

        final Drawable icon = pressed ? config.labels.iconIn : config.labels.icon;
        final String label = pressed ? config.labels.closeTextIn : config.labels.closeText;
        final int color = pressed ? config.colorStyle.hoverColor : config.colorStyle.normalColor;
        paint.setColor(color);

        canvas.drawText(label, (text + getWidth()) >> 1, basey, paint);
        // Right edge of the icon: the left edge a centered label would have.
        int bright = getWidth() / 2 - (int) paint.measureText(label) / 2;
        icon.setBounds(bright - text, btop, bright, bbottom);
        icon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenWidth, mode),
                MeasureSpec.makeMeasureSpec(config.sizes.ballSize, mode));
    }

    /**
     * Holds colors, pixel sizes and label assets, filled once by initConfig.
     */
    private static class FloatBallConfig {
        final FloatBallColors colorStyle = new FloatBallColors();
        final FloatBallSizes sizes = new FloatBallSizes();
        final FloatBallLabels labels = new FloatBallLabels();

        FloatBallConfig() {
        }

        class FloatBallColors {
            int normalColor;
            int hoverColor;
        }

        class FloatBallSizes {
            int ballSize;
            int areaHeight;
            int margin, textSize;
            int hoverOffset;
        }

        class FloatBallLabels {
            String closeText, closeTextIn;
            Drawable icon, iconIn;
        }
    }
}
