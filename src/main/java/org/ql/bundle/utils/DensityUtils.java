package org.ql.bundle.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen adaptation: rewrites an activity's density so that the design width (360dp) fills the
 * screen width, or the design height (640dp) fills the height below the status bar. The
 * application's own metrics are read once, on the first call, and kept in step with the user's
 * font size.
 */
public class DensityUtils {
    private static final float DESIGN_WIDTH_DP = 360f;
    private static final float DESIGN_HEIGHT_DP = 640f;

    private static float appDensity;
    private static float appScaledDensity;
    private static DisplayMetrics appDisplayMetrics;

    /**
     * Adapts by width.
     */
    public static void setDefault(Activity activity) {
        setOrientation(activity, "width");
    }

    /**
     * "height" adapts by height; anything else by width.
     */
    public static void setOrientation(Activity activity, String orientation) {
        if (appDisplayMetrics == null) {
            initApp(activity.getApplication());
        }
        float targetDensity;
        if ("height".equals(orientation)) {
            targetDensity = (appDisplayMetrics.heightPixels - getStatusBarHeight(activity)) / DESIGN_HEIGHT_DP;
        } else {
            targetDensity = appDisplayMetrics.widthPixels / DESIGN_WIDTH_DP;
        }
        float targetScaledDensity = targetDensity * (appScaledDensity / appDensity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        dm.density = targetDensity;
        dm.scaledDensity = targetScaledDensity;
        dm.densityDpi = (int) (160 * targetDensity);
    }

    private static void initApp(final Application application) {
        appDisplayMetrics = application.getResources().getDisplayMetrics();
        appDensity = appDisplayMetrics.density;
        appScaledDensity = appDisplayMetrics.scaledDensity;
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (newConfig != null && newConfig.fontScale > 0) {
                    appScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
