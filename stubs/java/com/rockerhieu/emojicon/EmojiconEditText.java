/*
 * Stand-in for the emoji library's edit box (com.rockerhieu.emojicon.EmojiconEditText): an
 * EditText; emoji are kept as their Unicode text and drawn by the system font.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
