/*
 * Sets the colour, the size in sp and the line spacing in dp, converted to pixels. It then parses
 * the HTML and replaces each URLSpan with a ClickableSpan over the same range, which hands the
 * href to the callback set by setOnALabelClick. LinkMovementMethod makes these spans respond to
 * taps.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;

/**
 * Text from HTML whose links are not opened but reported, by their href, to the label callback.
 */
public class AlignTextView extends TextView {
    private Callback<String> labelCallback;

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param colorRes    text colour resource
     * @param lineSpacing extra space between lines, in dp
     * @param textSize    in sp
     */
    public void setContent(String text, int colorRes, float lineSpacing, int textSize) {
        setTextColor(getResources().getColor(colorRes));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // applyDimension turns dp into pixels using the screen density; for example, 4 dp at
        // density 2.0 gives 8 px. The multiplier of 1.0 keeps the normal line height.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacing,
                getResources().getDisplayMetrics()), 1.0f);
        // A null text is shown as empty.
        Spanned html = Html.fromHtml(text == null ? "" : text);
        SpannableStringBuilder content = new SpannableStringBuilder(html);
        for (final URLSpan span : content.getSpans(0, content.length(), URLSpan.class)) {
            int start = content.getSpanStart(span);
            int end = content.getSpanEnd(span);
            // The URLSpan is removed so the link no longer opens its URL on its own; only the
            // callback sees the click.
            content.removeSpan(span);
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The callback is read at click time, so one set after setContent still
                    // applies. Without a callback the click does nothing.
                    if (labelCallback != null) {
                        labelCallback.onResult(new Result<>(Result.OK, span.getURL()));
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(content);
        // Without a movement method, the clickable spans would not react to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnALabelClick(Callback<String> callback) {
        labelCallback = callback;
    }
}
