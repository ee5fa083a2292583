/*
 * Draws a white dot of radius 20 under each finger that touches the view. Each touch event goes to
 * drawpointer, which keeps one MyEvent per pointer index in a 20-slot array and then calls
 * invalidate. onDraw then paints every slot whose stored action is a down or move. Lifting a
 * finger clears its slot and shifts the later slots down, so slot positions keep matching pointer
 * indices. A cancel or a reset clears every slot.
 */
package com.pelriren.moojiang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MultiPointView extends View {
    class MyEvent{
        int action;
        float x;
        float y;

        @Override
        public String toString() {
            return "action:"+action+" x:"+x+" y:"+y;
        }
    }

    /**
     * Slots are indexed by pointer index, not pointer id. A null slot draws nothing.
     */
    private MyEvent[] events = new MyEvent[20];

    private Paint paint;
    public MultiPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initpaint();
    }
    private void initpaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1f);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < events.length; i++) {
            MyEvent me;
            if((me = events[i])!=null){
                switch (me.action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        try {
                            canvas.drawCircle(me.x, me.y, 20f, paint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }
    private void drawpointer(MotionEvent me){
        // Turning the action index into an id and back gives the same index, so this is the index
        // of the pointer that went down or up.
        int cur_pointer_index = me.findPointerIndex(me.getPointerId(me.getActionIndex()));
        int pointer_count = me.getPointerCount();
        int action = me.getActionMasked();
        if(action==MotionEvent.ACTION_CANCEL){
            for (int i = 0; i < events.length; i++) {
                events[i] = null;
            }
        }else {
            //将move时间的记录更新，
            if(events[cur_pointer_index]!=null){
                events[cur_pointer_index].action = action;
            }
            for (int i = 0; i < pointer_count; i++) {
                // Up events never create a slot, so a lifted finger leaves no empty dot behind.
                if(events[i]==null&&action!=MotionEvent.ACTION_UP&&action!=MotionEvent.ACTION_POINTER_UP){
                    events[i] = new MyEvent();
                }
                MyEvent slot=events[i];
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Every live pointer is stored as ACTION_DOWN, moves included, which is
                        // what lets onDraw keep drawing it.
                        slot.action = MotionEvent.ACTION_DOWN;
                        slot.x = me.getX(i);
                        slot.y = me.getY(i);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Only the lifted pointer's slot goes; the other fingers keep their dots.
                        if (i != cur_pointer_index) break;
                        events[i] = null;
                        // Shifts later slots down by one to close the gap. For example, with three
                        // fingers where index 1 lifts: slot 1 is cleared, then slot 2 moves to
                        // slot 1. The two remaining fingers then sit in slots 0 and 1, matching
                        // their indices on the next event.
                        for (int j = i; j < pointer_count; j++) {
                            //防止数组越界
                            if(j<events.length-1&&events[j+1]!=null){
                                events[j]=events[j+1];
                                events[j+1] = null;
                            }
                        }
                        break;
                    default:

                }
            }

        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drawpointer(event);
        // Returning true keeps the view receiving the rest of the gesture, including later pointer
        // and move events.
        return true;
    }

    /**
     * Clears all dots, for example when the caller's screen is reset, and redraws the empty view.
     */
    public void reset(){
        for (int i = 0; i < events.length; i++) {
            events[i] = null;
        }
        invalidate();
    }

}
