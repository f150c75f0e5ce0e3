/*
 * Extends EntityWrapper with one MomentInfo in data, whereas MomentInfoWrapper holds a
 * ListDataInfo of them.
 */
package com.sg.drareto.model.moment;

import com.sg.drareto.model.EntityWrapper;

public class MomentDetailWrapper extends EntityWrapper{
    private MomentInfo data;

    public MomentInfo getData() {
        return data;
    }

    public void setData(MomentInfo data) {
        this.data = data;
    }
}
