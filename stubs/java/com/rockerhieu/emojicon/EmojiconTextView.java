/*
 * Stand-in for the emoji library's text view (com.rockerhieu.emojicon.EmojiconTextView): a
 * TextView that draws emoji with the system font at the size set by setEmojiconSize.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the glyphs so that one emoji fits a square of pixels on a side: the text size is
     * kept below the square to leave room for the font's ascent and descent.
     */
    public void setEmojiconSize(int pixels) {
        setIncludeFontPadding(false);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels * 0.8f);
    }
}
