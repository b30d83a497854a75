/*
 * An HTML fragment base whose isTranslucent() hook, true here, decides whether Tracker is attached
 * when the view is created and updated on orientation changes. Subclasses override the hook to opt
 * out. makeTranslucent is a separate helper for subclasses that clears the window background and
 * then calls Activity methods that are not public, through reflection.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.app.ActivityOptions;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.Tracker;
import cn.m4399.operate.support.app.HtmlFragment;

import java.lang.reflect.Method;

public class TranslucentFragment extends HtmlFragment {

    @Override
    public void applyOrientation(int i) {
        super.applyOrientation(i);
        if (isTranslucent()) {
            Tracker.update(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (isTranslucent()) {
            Tracker.attach(getActivity());
        }
    }

    /**
     * 仅在 Android 8.0 上，通过反射把 Activity 转换为透明
     */
    protected void makeTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return;
        }
        try {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity.getWindow().getDecorView().setBackground(null);

            // The activity's current options are read first, because the conversion call takes
            // them as its second argument.
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);

            // The listener type is found by its simple name among Activity's nested classes, and
            // the last match wins. If none matches, cls stays null, the lookup below fails, and
            // the catch handles it.
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class cls = null;
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    cls = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", cls, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            // No conversion listener is passed.
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable e) {
            // Any reflection failure is printed, and the transparent background set above stays in
            // place.
            e.printStackTrace();
        }
    }

    protected boolean isTranslucent() {
        return true;
    }
}
