package com.sg.drareto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The photo grid of a list row. It shows all its rows, and a touch that lands on no photo (the
 * empty space beside or below the photos) goes to OnTouchInvalidPositionListener, whose answer
 * says whether the grid consumes it; answering false lets the row behind handle the touch.
 */
public class PhotoGridView extends AdaptiveGridView {

    public interface OnTouchInvalidPositionListener {
        /**
         * @param action the touch's action (MotionEvent.ACTION_DOWN, ...)
         * @return true to consume the touch in the grid
         */
        boolean onTouchInvalidPosition(int action);
    }

    private OnTouchInvalidPositionListener touchInvalidPositionListener;

    public PhotoGridView(Context context) {
        super(context);
    }

    public PhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.touchInvalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchInvalidPositionListener != null) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position == INVALID_POSITION) {
                return touchInvalidPositionListener.onTouchInvalidPosition(event.getActionMasked());
            }
        }
        return super.onTouchEvent(event);
    }
}
