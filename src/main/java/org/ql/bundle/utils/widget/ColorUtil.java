/*
 * Blends two ARGB colors channel by channel by a fraction, and rescales the alpha of a color while
 * keeping its RGB bits unchanged.
 */
package org.ql.bundle.utils.widget;

import android.graphics.Color;

public class ColorUtil {

    private static int getMiddleValue(int startVav, int endVal, float fraction){
        // Linear interpolation rounded to the nearest int; for example start 0, end 255 and
        // fraction 0.5 give round(127.5) = 128.
        return Math.round(startVav + (endVal - startVav) * fraction);
    }

    public static int getMiddleColor(int startColor, int endColor, float fraction) {
        if(startColor == endColor) return endColor;
        // Exact 0 and 1 return the end colors directly and skip the per-channel rounding.
        if(fraction == 0) return startColor;
        if(fraction == 1) return endColor;

        int alpha = getMiddleValue(Color.alpha(startColor), Color.alpha(endColor), fraction);
        int red = getMiddleValue(Color.red(startColor), Color.red(endColor), fraction);
        int green = getMiddleValue(Color.green(startColor), Color.green(endColor), fraction);
        int blue = getMiddleValue(Color.blue(startColor), Color.blue(endColor), fraction);

        return Color.argb(alpha, red, green, blue);
    }

    public static int getColor(int color, float alpha) {
        int a = Color.alpha(color);
        a = Math.round(a * alpha);
        // The mask clears the old alpha byte so the OR below sets it fresh; for example 0x80FF0000
        // with alpha 0.5 gives a = round(128 * 0.5) = 64, so the result is 0x40FF0000.
        color = color & 0x00FFFFFF;
        a = a << 24;
        color = color | a;
        return color;
    }

}
