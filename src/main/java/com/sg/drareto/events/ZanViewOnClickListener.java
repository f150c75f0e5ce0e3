/*
 * Callback contract for a click on a view, handing over a text view and the item's list position.
 */
package com.sg.drareto.events;

import android.view.View;
import android.widget.TextView;

public interface ZanViewOnClickListener {

    void zanViewOnClick(View v, TextView textView,int position);
}
