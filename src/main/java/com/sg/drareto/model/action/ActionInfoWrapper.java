/*
 * Holds the data part of a response as a ListDataInfo of ActionInfo items, added to whatever
 * EntityWrapper itself holds.
 */
package com.sg.drareto.model.action;

import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;

public class ActionInfoWrapper extends EntityWrapper {
    /**
     * 对应  "data"
     */
    private ListDataInfo<ActionInfo> data;

    public ListDataInfo<ActionInfo> getData() {
        return data;
    }

    public void setData(ListDataInfo<ActionInfo> data) {
        this.data = data;
    }
}
