/*
 * A Banner with just the code and XML-inflation constructors, adding no behaviour of its own.
 */
package com.dranonix.capucino.views;

import android.content.Context;
import android.util.AttributeSet;

import com.youth.banner.Banner;

public class MyBanner extends Banner {

    public MyBanner(Context context) {
        super(context);
    }

    public MyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
