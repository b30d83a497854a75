/*
 * Lays out child views left to right in rows and wraps to a new row when a child would pass the
 * right edge. onMeasure and onLayout use the same wrap rule, with 12dp between chips and 10dp
 * between rows, and the measured height adds 2dp at the bottom. setItemClickListener gives each
 * current child a click handler that reports the click and then marks that child as the selection,
 * keeping its Chip tag.
 */
package cn.m4399.operate.recharge.channel.inflate;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slightly simple [[@FlexBoxLayout]].
 */
public class ChipGroup extends ViewGroup {

    /**
     * These spacings are converted from dp to pixels once, in the constructor, using the display
     * density.
     */
    private final float horizontalSpacing;
    private final float lineSpacing;
    private final float bottomPadding;

    // The click event from the outside.
    private OnChipClickListener itemClickListener;
    private Chip selection;

    public ChipGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChipGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final DisplayMetrics metric = context.getResources().getDisplayMetrics();
        horizontalSpacing =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metric);
        lineSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metric);
        bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metric);
    }

    /**
     * Only the children present at call time are bound; children added later get no handler until
     * setItemClickListener runs again.
     */
    private void bindClickListeners() {
        for (int k = 0, n = getChildCount(); k < n; k++) {
            final View child = getChildAt(k);
            final int index = k;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the selection changes, so getSelection called
                    // inside it still returns the previous chip.
                    itemClickListener.onItemClick(ChipGroup.this, child, index);
                    setSelected(child);
                }
            });
        }
    }

    /**
     * Walks the children from last to first: the clicked child is selected, every other one is
     * cleared.
     */
    private void setSelected(View child) {
        int n = getChildCount() - 1;
        for (int k = n; k > -1; --k) {
            final View item = getChildAt(k);
            if (child == item) {
                item.setSelected(true);
                // The child's tag must be a Chip or null, otherwise this cast throws.
                selection = (Chip) child.getTag();
            } else {
                item.setSelected(false);
            }
        }
    }

    public Chip getSelection() {
        return selection;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        // r - l is this view's own width, so rightEdge is in local coordinates.
        int rightEdge = r - l - getPaddingRight();
        int lines = 1;
        for (int k = 0, n = getChildCount(); k < n; k++) {
            final View v = getChildAt(k);
            int vw = v.getMeasuredWidth();
            int vh = v.getMeasuredHeight();

            int l2 = x;
            int r2 = x + vw;
            // Line feed if the remains aren't enough.
            if (r2 > rightEdge) {
                l2 = getPaddingLeft();
                r2 = l2 + vw;
                ++lines;
            }
            // Rows are placed using this child's height: with vh 30 and a line spacing of 10 px,
            // row 2 spans 40 to 70.
            int b2 = lines * vh + (lines - 1) * (int) lineSpacing;
            int t2 = b2 - vh;
            v.layout(l2, t2, r2, b2);

            x = (int) (r2 + horizontalSpacing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalW = MeasureSpec.getSize(widthMeasureSpec);
        int w = totalW - getPaddingLeft() - getPaddingRight();
        int line = 1;
        int sumW = 0;
        int sumH = 0;
        for (int k = 0, n = getChildCount(); k < n; k++) {
            final View v = getChildAt(k);
            // Each child is measured with UNSPECIFIED, so it takes its own preferred size whatever
            // the group's width.
            v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int pw = v.getMeasuredWidth();
            int ph = v.getMeasuredHeight();

            sumW += pw;
            // The spacing after earlier chips is counted, but not the spacing after this one.
            // Example: w 300, chips 100 wide and 12 px spacing give sums 100, 212 and 324, so the
            // third chip starts row 2, matching onLayout.
            if (sumW > w) {
                sumW = pw;
                ++line;
            }

            // Every row uses the height of the current child, so the total matches onLayout only
            // when the chips share one height.
            sumH = line * ph + (line - 1) * (int) lineSpacing;

            sumW += horizontalSpacing;
        }

        // The width is the spec size as given, whatever the spec mode.
        setMeasuredDimension(totalW, sumH + (int) bottomPadding);
    }

    public void setItemClickListener(OnChipClickListener listener) {
        itemClickListener = listener;

        bindClickListeners();
    }

    /**
     * The click event of chip group item.
     */
    public interface OnChipClickListener {
        /**
         * Handle the chip group item click.
         *
         * @param group Parent view.
         * @param child The clicked iterm.
         * @param index Index of the clicked item.
         */
        void onItemClick(ChipGroup group, View child, int index);
    }
}
