/*
 * Builds one carousel page per coupon. Callers fill the list through addItem, each coupon read
 * from a JSON object into a CouponPageItem. The ViewPager asks instantiateItem for a page view
 * when it needs one and calls destroyItem when it drops it. The inflated view itself is the key
 * object handed back to the pager, so isViewFromObject compares by identity.
 */
package cn.m4399.operate.coupon;

import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.Res;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The pages of the VIP coupon carousel, one coupon a page.
 */
public class CouponPagerAdapter extends PagerAdapter {
    private final List<CouponPageItem> items = new ArrayList<>();

    public void addItem(CouponPageItem item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CouponPageItem item = items.get(position);
        // Inflated with attachToRoot false so the container's layout params apply without
        // attaching it. The page is added by hand below because the pager expects the adapter to
        // put the view into the container itself.
        View page = LayoutInflater.from(container.getContext())
                .inflate(Res.layout("m4399_ope_vip_coupon_page_item"), container, false);
        ((TextView) page.findViewById(Res.id("m4399_ope_id_tv_coupon_name"))).setText(Html.fromHtml(item.name));
        ((TextView) page.findViewById(Res.id("m4399_ope_id_tv_coupon_desc"))).setText(item.desc);
        ((TextView) page.findViewById(Res.id("m4399_ope_id_tv_coupon_quota"))).setText(String.valueOf(item.quota));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public static class CouponPageItem {
        final String name;
        final String desc;
        final int quota;

        /**
         * Missing fields do not fail. A missing name or desc becomes "" and a missing or
         * non-numeric quota becomes 0. Only the name is rendered as HTML on the page.
         */
        public CouponPageItem(JSONObject coupon) {
            name = coupon.optString("name");
            desc = coupon.optString("desc");
            quota = coupon.optInt("quota");
        }
    }
}
