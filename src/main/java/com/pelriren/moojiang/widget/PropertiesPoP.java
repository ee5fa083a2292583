/*
 * A linear layout that wraps an inflated layout and sets its single text view from a string
 * resource.
 */
package com.pelriren.moojiang.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriren.moojiang.R;

public class PropertiesPoP extends LinearLayout {

    private final TextView mText;

    public PropertiesPoP(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.propertiespop, null);
        mText=view.findViewById(R.id.text);
        // The parent is a LinearLayout, so these params are converted to its own type, keeping the
        // wrap-content size.
        addView(view,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    public void setText(int id){
        // The id is a string resource id, not the text to show.
        mText.setText(id);
    }
}
