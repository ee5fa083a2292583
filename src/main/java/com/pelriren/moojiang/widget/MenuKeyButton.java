/*
 * An image view that takes its key code from a layout attribute. The first value of the
 * MenuKeyButtonProperties attributes is read as hex text, with an optional "0x" prefix, and stored
 * in the public keycode field.
 */
package com.pelriren.moojiang.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.pelriren.moojiang.R;

@SuppressLint("AppCompatCustomView")
public class MenuKeyButton extends ImageView {

    /**
     * 按键的键码值
     */
    public int keycode;

    public MenuKeyButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Removing "0x" and parsing base 16 means "0x1b" and "1b" both give 27.
        keycode = Integer.parseInt(getResources().obtainAttributes(attrs,R.styleable.MenuKeyButtonProperties)
                .getString(0).replace("0x",""),16);
    }
}
