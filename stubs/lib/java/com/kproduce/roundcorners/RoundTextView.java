/*
 * Stand-in for RoundCorners' RoundTextView (com.kproduce:roundcorners, not served by the registry):
 * a TextView whose corners are clipped round.
 */
package com.kproduce.roundcorners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class RoundTextView extends TextView {

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundOutline.clip(this);
    }
}
