/*
 * Turns a DialogBuilder into a shown dialog. The constructor takes the builder's theme and
 * cancelability. onCreate sets the builder's layout as content, sizes the window, fills the title,
 * message and two buttons, then calls the subclass hooks initData, initView and bindEvents in that
 * order. Any view whose id the layout lacks is skipped, so one class serves layouts with or
 * without a title, message or buttons. The builder is held by reference and read again in
 * onCreate, so builder changes made before the dialog is created still apply.
 */
package cn.m4399.operate.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.Res;

/**
 * Dialog built from a {@link DialogBuilder}: the builder's layout is the content; its title,
 * message and buttons fill the views of the layout that carry the ids below, if present.
 */
public abstract class BaseDialog extends Dialog {
    protected final DialogBuilder builder;

    public BaseDialog(Activity activity, DialogBuilder builder) {
        // Theme 0 means the builder set none, so the SDK's base dialog style is used instead.
        super(activity, builder.theme != 0 ? builder.theme : Res.style("m4399.Theme.Dialog.Base"));
        this.builder = builder;
        setOwnerActivity(activity);
        setCancelable(builder.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be turned off before setContentView, because Android refuses
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(builder.layout);
        initWindow();
        // Buttons are filled before the hooks run, so a subclass can replace a button's click
        // listener in bindEvents through setOnClick.
        setupButtons();
        initData();
        initView();
        bindEvents();
    }

    private void setupButtons() {
        setupText(Res.id("m4399_ope_id_tv_title"), builder.title);
        setupText(Res.id("m4399_ope_id_tv_message"), builder.message);
        setupButton(Res.id("m4399_ope_id_btn_positive"), builder.positiveText, builder.positiveListener,
                DialogInterface.BUTTON_POSITIVE);
        setupButton(Res.id("m4399_ope_id_btn_navigate"), builder.negativeText, builder.negativeListener,
                DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * A title or message view without text is hidden.
     */
    private void setupText(int id, CharSequence text) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            // Null and empty text both hide the view; a view with this id that is not a TextView
            // is left as it is.
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                ((TextView) view).setText(text);
            }
        }
    }

    /**
     * A button with neither text nor listener is hidden; without text it keeps the layout's; a
     * click goes to the listener (which decides whether to dismiss), or dismisses when there is none.
     */
    private void setupButton(int id, CharSequence text, final DialogInterface.OnClickListener listener,
                             final int which) {
        View button = findViewById(id);
        if (button == null) {
            return;
        }
        // Text without a listener keeps the default click, which dismisses; a listener without
        // text keeps the layout's own label.
        if (text == null && listener == null) {
            button.setVisibility(View.GONE);
            return;
        }
        if (text != null && button instanceof TextView) {
            ((TextView) button).setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // which is DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2); the
                    // dialog stays open unless the listener dismisses it.
                    listener.onClick(BaseDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Window width (a dimen resource, or MATCH_PARENT/WRAP_CONTENT) and animation from the builder.
     */
    protected void initWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // A negative width is taken as a layout constant such as MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2) and used as is. A positive width is read as a dimen resource id and converted to
        // pixels. A width of 0 keeps the theme's width.
        if (builder.width < 0) {
            params.width = builder.width;
        } else if (builder.width != 0) {
            params.width = getContext().getResources().getDimensionPixelSize(builder.width);
        }
        if (builder.animation != 0) {
            params.windowAnimations = builder.animation;
        }
        // The changed params take effect only once they are set back on the window.
        window.setAttributes(params);
    }

    /**
     * These hooks run once from onCreate, after the content and buttons exist, and do nothing
     * here.
     */
    protected void initData() {
    }

    protected void initView() {
    }

    protected void bindEvents() {
    }

    /**
     * These three helpers do nothing when the layout has no view with the id. setViewText also
     * ignores views that are not TextViews, and hiding uses GONE so the view gives up its space.
     */
    public void setOnClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setViewText(int id, CharSequence text) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setViewVisible(int id, boolean visible) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The fields are package-private and read by BaseDialog. A value of 0 in layout, width, theme
     * or animation means unset, and cancelable starts as true. MessageDialog supplies its own
     * layout when layout is 0.
     */
    public static class DialogBuilder {
        int layout;
        int width;
        int theme;
        int animation;
        boolean cancelable = true;
        CharSequence title;
        CharSequence message;
        CharSequence positiveText;
        DialogInterface.OnClickListener positiveListener;
        CharSequence negativeText;
        DialogInterface.OnClickListener negativeListener;

        public DialogBuilder layout(int layout) {
            this.layout = layout;
            return this;
        }

        public DialogBuilder width(int width) {
            this.width = width;
            return this;
        }

        public DialogBuilder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public DialogBuilder animation(int animation) {
            this.animation = animation;
            return this;
        }

        public DialogBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The int overloads resolve the string resource through Res at the time of the call, not
         * when the dialog is created.
         */
        public DialogBuilder title(int title) {
            return title(Res.getString(title));
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setMessage(int message) {
            return setMessage(Res.getString(message));
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(Res.getString(text), listener);
        }

        public DialogBuilder negative(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public DialogBuilder negative(int text, DialogInterface.OnClickListener listener) {
            return negative(Res.getString(text), listener);
        }
    }
}
