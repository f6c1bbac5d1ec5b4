package org.ql.bundle.utils;

import android.content.Context;

public class ConvertUtils {

    private static final long SEC = 1000;
    private static final long MIN = 60 * SEC;
    private static final long HOUR = 60 * MIN;
    private static final long DAY = 24 * HOUR;

    /**
     * A duration as readable text from days down to seconds, leaving out leading zero units,
     * e.g. 3725000 ms gives "1小时2分钟5秒". Less than a second gives "0秒".
     */
    public static String millis2FitTimeSpan(long millis) {
        if (millis < SEC) {
            return "0秒";
        }
        long[] units = {DAY, HOUR, MIN, SEC};
        String[] names = {"天", "小时", "分钟", "秒"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < units.length; i++) {
            long n = millis / units[i];
            millis -= n * units[i];
            if (n > 0 || sb.length() > 0) {
                sb.append(n).append(names[i]);
            }
        }
        return sb.toString();
    }

    public static int dp2px(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int convertDIP2PX(Context context, int dip) {
        return dp2px(dip, context);
    }
}
