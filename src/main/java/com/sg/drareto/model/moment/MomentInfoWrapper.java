/*
 * Extends EntityWrapper with a ListDataInfo of MomentInfo in data; MomentDetailWrapper is the
 * counterpart that holds a single item.
 */
package com.sg.drareto.model.moment;

import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;

public class MomentInfoWrapper extends EntityWrapper{
    private ListDataInfo<MomentInfo> data;

    public ListDataInfo<MomentInfo> getData() {
        return data;
    }

    public void setData(ListDataInfo<MomentInfo> data) {
        this.data = data;
    }
}
