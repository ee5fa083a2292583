/*
 * A relative layout that can paint a translucent white crosshair over its background. drawtenline
 * stores a point, turns the lines on and redraws. up turns them off and redraws.
 */
package com.pelriren.moojiang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyCanvasView extends RelativeLayout {
    private short X_Coordinate;
    private short Y_Coordinate;
    private boolean drawten = false;
    public MyCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout skips onDraw unless it has a background; the crosshair is drawn there.
        setWillNotDraw(false);
    }

    public MyCanvasView(Context context) {
        this(context,null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until drawtenline is called, and again after up, only the layout's normal drawing
        // happens.
        if(!drawten){
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Paint paint = new Paint();
        paint.setStrokeWidth(1f);
        paint.setTextSize(40f);
        // The alpha byte 0x78 out of 0xFF makes the white lines about 47% opaque.
        paint.setColor(Color.parseColor("#78"+"ffffff"));
        // A vertical line through x spans the full height, and a horizontal line through y spans
        // the full width.
        canvas.drawLine(X_Coordinate,0,X_Coordinate,height,paint);
        canvas.drawLine(0,Y_Coordinate,width,Y_Coordinate,paint);

    }

    public void drawtenline(short x,short y) {
        X_Coordinate = x;
        Y_Coordinate = y;
        drawten = true;
        invalidate();
    }
    public void up(){
        drawten = false;
        invalidate();
    }
}
