// Stand-in for SimpleRatingBar 1.4.2 (com.willy.ratingbar): the animated base, here without
// animation.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class AnimationRatingBar extends BaseRatingBar {

    public AnimationRatingBar(Context context) {
        super(context);
    }

    public AnimationRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
