/*
 * Extends EntityWrapper with a plain List of FriendShipInfo in data, unlike FriendShipWrapper,
 * which holds a ListDataInfo.
 */
package com.sg.drareto.model.friendship;

import com.sg.drareto.model.EntityWrapper;

import java.util.List;

public class FriendShipSearchWrapper extends EntityWrapper {
    private List<FriendShipInfo> data;

    public List<FriendShipInfo> getData() {
        return data;
    }

    public void setData(List<FriendShipInfo> data) {
        this.data = data;
    }
}
