/*
 * A flow layout. onMeasure and onLayout walk the visible children in the same order with the same
 * wrap test, so the rows that are measured are the rows that are placed. Each child keeps its
 * measured size, and a row wraps when the next child would pass the width inside the padding. Each
 * row is as tall as its tallest child. mSpace goes between neighbours and between rows, but not
 * after the last of either.
 */
package com.pelriren.moojiang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in their own sizes and starts a new row when the next one
 * does not fit, e.g. the colour swatches of RainbowColorView and the items of RainbowSelView.
 */
public class FixGridLayout extends ViewGroup {
    // Gap between items and between rows, in pixels.
    private final int mSpace;

    public FixGridLayout(Context context) {
        this(context, null);
    }

    public FixGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp turned into pixels and truncated; density 2.75 gives 22.
        mSpace = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // When the width is unspecified nothing wraps, so all children end up on one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps a child that is wider than the row on a row of its own. Without
            // it, the layout would wrap before that child and leave an empty row.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + mSpace;
                rowHeight = 0;
            }
            x += w + mSpace;
            // x - mSpace drops the gap after the last child. Children 100 and 60 wide with a gap
            // of 8 give x = 176 and a used width of 168.
            usedWidth = Math.max(usedWidth, x - mSpace);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // resolveSize keeps the measured size within the parent's limits for both width and
        // height.
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row breaks are worked out again here from the final width r - l; nothing is kept
        // from onMeasure.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + mSpace;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + mSpace;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
