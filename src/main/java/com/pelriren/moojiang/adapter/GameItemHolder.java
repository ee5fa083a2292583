/*
 * Caches a list row's icon view and name text view.
 */
package com.pelriren.moojiang.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class GameItemHolder {
    ImageView iv;
    TextView tv_name;
}
