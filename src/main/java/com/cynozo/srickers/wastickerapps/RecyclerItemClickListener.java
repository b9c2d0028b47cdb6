/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. Every intercepted
 * event is fed to a GestureDetector. A completed single tap makes onInterceptTouchEvent report the
 * child under the finger, while a long press is reported from the detector's own callback. Events
 * are never consumed, so the list still scrolls and its children still receive touches.
 */
package com.cynozo.srickers.wastickerapps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener{
        public void onItemClick( View view,int position);
        public void onItemLongClick(View view, int position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;


    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener){

        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the tap, which
                // the intercept method treats as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(),e.getY());

                if(child != null && listener != null){
                    // The position is NO_POSITION (-1) if the child has no adapter position, for
                    // example while it is being removed.
                    listener.onItemLongClick(child,recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }



    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if(child !=null && listener != null && gestureDetector.onTouchEvent(e)){
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
