/*
 * Extends EntityWrapper with one ListDataInfo of FriendShipInfo in data; data is null until it is
 * set.
 */
package com.sg.drareto.model.friendship;

import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.ListDataInfo;

public class FriendShipWrapper extends EntityWrapper {
    private ListDataInfo<FriendShipInfo> data;

    public ListDataInfo<FriendShipInfo> getData() {
        return data;
    }

    public void setData(ListDataInfo<FriendShipInfo> data) {
        this.data = data;
    }
}
