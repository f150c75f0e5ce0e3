/*
 * Extends EntityWrapper with one ListDataInfo of FeelingInfo entries in data, read and replaced
 * through a plain getter and setter.
 */
package com.sg.drareto.model.feeling;

import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;

public class FeelingInfoWrapper extends EntityWrapper{
    private ListDataInfo<FeelingInfo> data;

    public ListDataInfo<FeelingInfo> getData() {
        return data;
    }

    public void setData(ListDataInfo<FeelingInfo> data) {
        this.data = data;
    }
}
