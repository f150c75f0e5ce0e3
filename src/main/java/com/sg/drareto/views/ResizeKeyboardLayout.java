/*
 * Relative layout that reports large height changes, taken as the soft keyboard opening or
 * closing, to the hosting context. Only the attribute constructor sets up the listener.
 */
package com.sg.drareto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sg.drareto.utils.LogUtil;

import java.lang.ref.WeakReference;

public class ResizeKeyboardLayout extends RelativeLayout {

    public ResizeKeyboardLayout(Context context) {
        super(context);
    }

    /**
     * Stays null when the one-argument constructor is used, so no changes are reported.
     */
    private WeakReference<OnResizeKeyboardListener> reference;

    public ResizeKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must implement OnResizeKeyboardListener, or the cast throws
        // ClassCastException.
        reference = new WeakReference<OnResizeKeyboardListener>((OnResizeKeyboardListener) context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.logError(w + ":" +h +":" + oldw +":" + oldh);
        
        // 高度变化超过200视为软键盘弹出或收起
        if (oldh > 0 && Math.abs(oldh - h) > 200 && reference != null) {
            OnResizeKeyboardListener listener = reference.get();
            if (listener != null) listener.onResizeKeyboard(w, h, oldw, oldh);
        }
    }

    public interface OnResizeKeyboardListener {
        public void onResizeKeyboard(int w, int h, int oldw, int oldh);
    }

}
