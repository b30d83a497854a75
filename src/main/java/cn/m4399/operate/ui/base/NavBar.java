package cn.m4399.operate.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.Res;

/**
 * The navigation bar inside a container view: a title, a back button and a tool area on the right.
 */
public class NavBar {
    private final View container;

    public NavBar(View container) {
        this.container = container;
    }

    public NavBar setTitle(String title) {
        TextView titleView = (TextView) container.findViewById(Res.id("m4399_ope_id_tv_nav_title"));
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * Also makes the back button visible, so the layout may keep it hidden until a listener is
     * set.
     */
    public NavBar setOnBack(View.OnClickListener listener) {
        View back = container.findViewById(Res.id("m4399_ope_id_iv_nav_back"));
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Inflates the layout into the tool area; a click on it goes to the listener.
     */
    public NavBar addTool(int layoutId, View.OnClickListener listener) {
        // Every call adds one more view to the tool area; tools are not replaced. With no tool
        // area, nothing happens.
        View tool = inflateTool(layoutId);
        if (tool != null) {
            tool.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Inflates the layout into the tool area and binds each item's view in it to its listener.
     */
    public NavBar setItems(int layoutId, NavItem... items) {
        View tools = inflateTool(layoutId);
        if (tools != null) {
            // Items whose view is not in the inflated layout are skipped.
            for (NavItem item : items) {
                View v = tools.findViewById(item.viewId);
                if (v != null) {
                    v.setOnClickListener(item.listener);
                }
            }
        }
        return this;
    }

    private View inflateTool(int layoutId) {
        ViewGroup area = (ViewGroup) container.findViewById(Res.id("m4399_ope_id_ll_nav_tools"));
        if (area == null) {
            return null;
        }
        // Inflating with attachToRoot false returns the inflated root, with the area's layout
        // params. Inflating with true would return the area itself, so listeners would land on the
        // wrong view.
        View tool = LayoutInflater.from(container.getContext()).inflate(layoutId, area, false);
        // With attachToRoot false the view is not attached yet, so it is added here.
        area.addView(tool);
        return tool;
    }

    public static class NavItem {
        final int viewId;
        final View.OnClickListener listener;

        public NavItem(int viewId, View.OnClickListener listener) {
            this.viewId = viewId;
            this.listener = listener;
        }
    }
}
