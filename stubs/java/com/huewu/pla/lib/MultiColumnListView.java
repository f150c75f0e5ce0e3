/*
 * Stand-in for the multi-column list library's list (com.huewu.pla.lib.MultiColumnListView): items
 * laid out in two columns, row by row (a GridView; rows are not staggered).
 */
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AdapterView;

public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(2);
    }
}
