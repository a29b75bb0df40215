/*
 * Turns raw touches on a RecyclerView into item clicks and long clicks through a GestureDetector.
 * onInterceptTouchEvent passes each event to the detector and reports a click when the detector
 * returns true, which ItemGestureListener does only in onSingleTapUp. A long press is reported
 * from onLongPress instead. Both paths skip touches outside any item, items without an adapter
 * position and a null listener.
 */
package com.jallelor.railwayenqury;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap or a long press on an item of a RecyclerView, with the item's view and its
 * adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    /**
     * The RecyclerView is also handed to the gesture listener, because onLongPress gets only the
     * event and must find the child itself.
     */
    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new ItemGestureListener(recyclerView));
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // The detector sees every event; only a completed tap on an item with an adapter position
        // is reported here.
        if (mGestureDetector.onTouchEvent(e) && childView != null && mListener != null
                && view.getChildAdapterPosition(childView) != RecyclerView.NO_POSITION) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            // Returning true intercepts the gesture, so the item's own views get a cancel instead
            // of treating this up event as a click.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final RecyclerView recyclerView;

        ItemGestureListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // True only for a finished tap, which lets onInterceptTouchEvent tell it apart from
            // the down and move events that return false.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null && mListener != null
                    && recyclerView.getChildAdapterPosition(child) != RecyclerView.NO_POSITION) {
                mListener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
            }
        }
    }
}
