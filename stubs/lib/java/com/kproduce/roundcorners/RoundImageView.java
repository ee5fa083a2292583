/*
 * Stand-in for RoundCorners' RoundImageView (com.kproduce:roundcorners, not served by the registry):
 * an ImageView whose corners are clipped round.
 */
package com.kproduce.roundcorners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundOutline.clip(this);
    }
}
