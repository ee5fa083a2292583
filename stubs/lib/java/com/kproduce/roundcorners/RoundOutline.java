/*
 * Part of the RoundCorners stand-in (com.kproduce:roundcorners, not served by the registry): clips a
 * view to a rectangle whose corners are half its shorter side.
 */
package com.kproduce.roundcorners;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

class RoundOutline {

    static void clip(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                float radius = Math.min(v.getWidth(), v.getHeight()) / 2f;
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
